package android.support.v7.app;

/**
 * Stand-in for the shrunk support library's ActionBar: it wraps the framework's
 * android.app.ActionBar and keeps the shrunk member names the app calls.
 * <ul>
 * <li>a(CharSequence) sets the title</li>
 * <li>a(boolean) shows home as up</li>
 * <li>b(boolean) enables the home button</li>
 * <li>a() shows the bar</li>
 * <li>b() shows the title</li>
 * <li>c(boolean) uses the logo in place of the icon</li>
 * </ul>
 */
public class ActionBar {
    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void a(CharSequence title) {
        actionBar.setTitle(title);
    }

    public void a(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void b(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    public void a() {
        actionBar.show();
    }

    public void b() {
        actionBar.setDisplayShowTitleEnabled(true);
    }

    public void c(boolean useLogo) {
        actionBar.setDisplayUseLogoEnabled(useLogo);
    }
}
