/*
 * Tests each now-playing type end to end. The station's schedule is set before Host.start, the
 * first status label is polled until it matches, and then the second label is compared once.
 */
package com.uc.rdcidadecamaqua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Station;

/** The now-playing labels for each type the station's now-playing source gives. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {

    /** Starts the app while the station airs type, and sees the labels it shows for it. */
    private static void showsLabels(String type, String name, String info, String first, String second)
            throws Exception {
        // A single schedule row of six strings. The tests vary only its last three, which are the
        // type, the name and the info.
        Station.schedule = new String[][] {{"1234567", "0", "24", type, name, info}};
        PlayerActivity activity = Host.start();
        TextView label1 = activity.findViewById(R.id.textostatus1);
        TextView label2 = activity.findViewById(R.id.textostatus2);
        // The labels fill in asynchronously after loading, so the first one is waited for up to
        // Host.until's 15 s limit.
        assertTrue(Host.until(() -> label1.getText().toString().equals(first)));
        assertEquals(second, label2.getText().toString());
    }

    @Test
    public void programShowsItsNameAndPresenter() throws Exception {
        // A program row is expected to prefix its name with "No ar: " and its info with "Com ".
        showsLabels("programacao", "Bom Dia Cidade", "Carlos Mendes", "No ar: Bom Dia Cidade", "Com Carlos Mendes");
    }

    @Test
    public void siteShowsTitleAndSubtitle() throws Exception {
        showsLabels("site", "Jornal do Meio-Dia", "As notícias no site", "Jornal do Meio-Dia", "As notícias no site");
    }

    @Test
    public void offlineShowsSemConexao() throws Exception {
        // Clearing the active network makes ConnectivityChecker report false, so MetadataLoader
        // returns its offline result without any request.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        showsLabels("site", "Jornal do Meio-Dia", "", "Sem conexão", "");
    }

    @Test
    public void musicShowsTheTitleTheStreamPlays() throws Exception {
        // For music, the first label is expected to show the title the stream is playing, as
        // Station.currentTitle reports it.
        showsLabels("musica", "Seleção Musical", "", Station.currentTitle(), "");
    }
}
