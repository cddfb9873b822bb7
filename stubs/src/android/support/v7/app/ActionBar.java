/*
 * Forwards each call to the framework action bar it wraps, whereas the support library's ActionBar
 * is abstract.
 */
package android.support.v7.app;

/**
 * Stand-in for the support library's ActionBar: it wraps the framework's android.app.ActionBar.
 * Three members keep the shrunk names that the app was built against, since no call shows what
 * they were; each is given a plain meaning here:
 * <ul>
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

    public void setTitle(CharSequence title) {
        actionBar.setTitle(title);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setHomeButtonEnabled(boolean enabled) {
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
