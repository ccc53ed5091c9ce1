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

    private static void airs(String type, String name, String info) {
        Station.schedule = new String[][] {{"1234567", "0", "24", type, name, info}};
    }

    private static String label(PlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void programShowsItsNameAndPresenter() throws Exception {
        airs("programacao", "Bom Dia Cidade", "Carlos Mendes");
        PlayerActivity activity = Host.start();
        assertTrue(Host.until(() -> label(activity, R.id.textostatus1).equals("No ar: Bom Dia Cidade")));
        assertEquals("Com Carlos Mendes", label(activity, R.id.textostatus2));
    }

    @Test
    public void siteShowsTitleAndSubtitle() throws Exception {
        airs("site", "Jornal do Meio-Dia", "As notícias no site");
        PlayerActivity activity = Host.start();
        assertTrue(Host.until(() -> label(activity, R.id.textostatus1).equals("Jornal do Meio-Dia")));
        assertEquals("As notícias no site", label(activity, R.id.textostatus2));
    }

    @Test
    public void offlineShowsSemConexao() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        PlayerActivity activity = Host.start();
        assertTrue(Host.until(() -> label(activity, R.id.textostatus1).equals("Sem conexão")));
    }

    @Test
    public void musicShowsTheTitleTheStreamPlays() throws Exception {
        airs("musica", "Seleção Musical", "");
        PlayerActivity activity = Host.start();
        assertTrue(Host.until(() -> label(activity, R.id.textostatus1).equals(Station.currentTitle())));
        assertEquals("", label(activity, R.id.textostatus2));
    }
}
