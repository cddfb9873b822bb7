/*
 * Opens each of the four audio screens through ScreenHost, which binds them to a real
 * AudioCacheService and runs the services they start, then uses each screen the way a person
 * would. Every test follows the same order: open the screen, check the row text, click row 0 or 1
 * to play it, read the track info dialog, then cut the network and click row 2, whose track needs
 * a download. Expected texts come from the app's playlists and from the tags ScreenHost registers
 * for the asset belibis_siul.wav. For example, Audio183479 shows the tag title Siul and also the
 * playlist's Name.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The four audio screens beside Audio183467: each lists its playlist, plays a row, shows a
 * download's error through its own field and the track info under its own labels.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioScreensTest {
    private ScreenHost screens;

    @Before
    public void setUp() throws Exception {
        // Every test gets a fresh ScreenHost, with its own cache service and its own fakes.
        screens = new ScreenHost();
    }

    @Test
    public void audio183470() {
        // get() returns the activity after setup and after the services it started have run.
        Audio183470 screen = screens.open(Audio183470.class).get();
        assertEquals("Siulan sore / Siulan tinggi yang naik", ScreenHost.rows(screen).get(0));
        assertEquals("Playing Siulan sore", screens.click(screen, 0));
        assertEquals("Title: Siulan sore\nArtist: Pak Harjo\nAlbum: Rawa Pagi\nYear: 2016\nComment: \n"
                + "Description: Siulan tinggi yang naik", screens.trackInfo(screen));

        screens.disconnect();
        assertEquals("No network: Kicau pikat cannot be downloaded", screens.click(screen, 2));
        // The status line and the screen's statusMessage field carry the same message.
        assertEquals("No network: Kicau pikat cannot be downloaded", screen.statusMessage);
    }

    @Test
    public void audio183474() {
        Audio183474 screen = screens.open(Audio183474.class).get();
        assertEquals(3, ScreenHost.rows(screen).size());
        assertEquals("Playing Panggilan jantan", screens.click(screen, 1));
        // Artist, album and year stay empty for this screen's row 1, while Audio183470 showed the
        // registered tags for its row 0.
        assertEquals("Title: Panggilan jantan\nArtist: \nAlbum: \nYear: \nComment: \n"
                + "Description: Panggilan rendah berulang", screens.trackInfo(screen));

        screens.disconnect();
        assertEquals("No network: Kicau jantan cannot be downloaded", screens.click(screen, 2));
        assertEquals("No network: Kicau jantan cannot be downloaded", screen.statusMessage);
    }

    @Test
    public void audio183478HasNoComposerAndShowsTheDuration() {
        Audio183478 screen = screens.open(Audio183478.class).get();
        assertEquals("Siulan betina / Siulan tinggi yang naik", ScreenHost.rows(screen).get(0));
        assertEquals("Playing Siulan betina", screens.click(screen, 0));
        assertEquals("Title: Siulan betina\nArtist: Pak Harjo\nAlbum: Rawa Pagi\nGenre: Alam\nComposer: \n"
                + "Duration: 0:42", screens.trackInfo(screen));

        screens.disconnect();
        assertEquals("No network: Kicau betina cannot be downloaded", screens.click(screen, 2));
        // After the failed download the dialog still shows the row's title, with every tag and the
        // duration empty.
        assertEquals("Title: Kicau betina\nArtist: \nAlbum: \nGenre: \nComposer: \nDuration: ",
                screens.trackInfo(screen));
    }

    @Test
    public void audio183479ShowsTheUrlAndTheItemsNameBesideTheTags() {
        Audio183479 screen = screens.open(Audio183479.class).get();
        assertEquals("Siulan pikat / Siulan tinggi yang naik", ScreenHost.rows(screen).get(0));
        assertEquals("Playing Siulan pikat", screens.click(screen, 0));
        // URL shows the asset's file name and Title shows its registered tag, while Name shows the
        // playlist item's title.
        assertEquals("URL: belibis_siul.wav\nTitle: Siul\nArtist: Pak Harjo\nAlbum: Rawa Pagi\nGenre: \n"
                + "Name: Siulan pikat", screens.trackInfo(screen));

        screens.disconnect();
        assertEquals("No network: Kicau pikat panjang cannot be downloaded", screens.click(screen, 2));
        // For a row that was never downloaded, URL shows its remote address and every tag is
        // empty.
        assertEquals("URL: http://media.example.com/belibis/audio183479_kicau.wav\nTitle: \nArtist: \nAlbum: \n"
                + "Genre: \nName: Kicau pikat panjang", screens.trackInfo(screen));
    }
}
