package app.web;

/** One notification channel: its id, name and description strings, and its sound (null keeps the default). */
public final class ChannelSpec {
    public final String id;
    public final int nameRes;
    public final int descriptionRes;
    public final Integer soundRes;

    public ChannelSpec(String id, int nameRes, int descriptionRes, Integer soundRes) {
        this.id = id;
        this.nameRes = nameRes;
        this.descriptionRes = descriptionRes;
        this.soundRes = soundRes;
    }
}
