/*
 * Holds the station's sixteen strings, set once and never changed. It is Serializable so it can
 * travel in an Intent extra or in fragment arguments, as it does under the key "Radio".
 */
package data;

import java.io.Serializable;

/**
 * The station's static data, as MetadataLoader reads it from the app's resources. An empty field
 * means the station has no such link, and its entry is hidden.
 */
public class RadioStation implements Serializable {

    /**
     * The constructor makes no checks, so null or empty values pass unchanged to callers that
     * build URIs or intents from them.
     */
    private final String streamUrl, message, site, facebook, twitter, instagram, messenger,
            whatsapp, whatsappLink, phone, email, maps, video, songRequest, news, chat;

    /**
     * The parameters are positional and all of one type. MetadataLoader.loadRadio passes them in
     * this order, and each getter returns its value exactly as stored.
     */
    public RadioStation(String streamUrl, String message, String site, String facebook,
                        String twitter, String instagram, String messenger, String whatsapp,
                        String whatsappLink, String phone, String email, String maps,
                        String video, String songRequest, String news, String chat) {
        this.streamUrl = streamUrl;
        this.message = message;
        this.site = site;
        this.facebook = facebook;
        this.twitter = twitter;
        this.instagram = instagram;
        this.messenger = messenger;
        this.whatsapp = whatsapp;
        this.whatsappLink = whatsappLink;
        this.phone = phone;
        this.email = email;
        this.maps = maps;
        this.video = video;
        this.songRequest = songRequest;
        this.news = news;
        this.chat = chat;
    }

    public String getStreamUrl() { return streamUrl; }
    public String getMessage() { return message; }
    public String getSite() { return site; }
    public String getFacebook() { return facebook; }
    public String getTwitter() { return twitter; }
    public String getInstagram() { return instagram; }
    public String getMessenger() { return messenger; }
    public String getWhatsapp() { return whatsapp; }
    public String getWhatsappLink() { return whatsappLink; }
    public String getPhone() { return phone; }
    public String getEmail() { return email; }
    public String getMaps() { return maps; }
    public String getVideo() { return video; }
    public String getSongRequest() { return songRequest; }
    public String getNews() { return news; }
    public String getChat() { return chat; }
}
