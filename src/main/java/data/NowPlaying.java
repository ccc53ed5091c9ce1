package data;

import android.graphics.Bitmap;

/**
 * What the station is airing now. The type ("programacao", "musica", "site" or "Sem conexão")
 * tells PlayerActivity which of the other fields to show.
 */
public class NowPlaying {

    /**
     * Fields may be null. The offline instance has only type and status text. A loaded one has a
     * null status text, "" for missing keys, and a null image when the picture did not decode.
     */
    private final String type, title, subtitle, statusText, programName, programInfo;
    private final Bitmap image;

    public NowPlaying(String type, String title, String subtitle, String statusText,
                      String programName, String programInfo, Bitmap image) {
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        this.statusText = statusText;
        this.programName = programName;
        this.programInfo = programInfo;
        this.image = image;
    }

    public String getType() { return type; }
    public String getTitle() { return title; }
    public String getSubtitle() { return subtitle; }
    public String getStatusText() { return statusText; }
    public String getProgramName() { return programName; }
    public String getProgramInfo() { return programInfo; }
    public Bitmap getImage() { return image; }
}
