package app.web;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContextWrapper;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import asia.paywise.app.R;

import channel.ChannelCompat;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Maps seven notification keys to versioned channel specs, each with a name, a description and an
 * optional sound resource. createChannels runs on API 26 and later. It deletes an old default
 * channel and then creates each channel whose id doesn't yet exist, giving sounds notification
 * audio attributes and an android.resource URI.
 */
public abstract class NotificationChannels {
    /**
     * Maps keys such as "payments" to a ChannelSpec, whose id carries a "_v1" suffix that is
     * separate from the key.
     */
    public static final Map<String, ChannelSpec> channels;

    static {
        Pair[] pairs = new Pair[7];
        pairs[0] = new Pair("payments", new ChannelSpec("payments_v1", R.string.channel_payments_name, R.string.channel_payments_description, R.raw.payments));
        pairs[1] = new Pair("withdrawals", new ChannelSpec("withdrawals_v1", R.string.channel_withdrawals_name, R.string.channel_withdrawals_description, R.raw.withdrawals));
        pairs[2] = new Pair("admin_alert", new ChannelSpec("admin_alert_v1", R.string.channel_admin_alert_name, R.string.channel_admin_alert_description, R.raw.admin_alert));
        pairs[3] = new Pair("activity", new ChannelSpec("activity_v1", R.string.channel_activity_name, R.string.channel_activity_description, R.raw.activity));
        pairs[4] = new Pair("support", new ChannelSpec("support_v1", R.string.channel_support_name, R.string.channel_support_description, R.raw.support));
        pairs[5] = new Pair("security", new ChannelSpec("security_v1", R.string.channel_security_name, R.string.channel_security_description, R.raw.security));
        // The general channel has no sound resource, so setSound is skipped for it.
        pairs[6] = new Pair("general", new ChannelSpec("general_v1", R.string.channel_general_name, R.string.channel_general_description, null));
        channels = MapsKt.mapOf(pairs);
    }

    /** Removes the old default channel and creates the missing notification channels. */
    public static void createChannels(ContextWrapper ctx) {
        // Notification channels only exist from Android O, so older versions do nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        nm.deleteNotificationChannel(ctx.getString(R.string.old_default_channel_id));

        AudioAttributes audio = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        for (ChannelSpec c : channels.values()) {
            // Channels that already exist are skipped, because the app can't change a channel's
            // sound or importance once the channel is created.
            if (nm.getNotificationChannel(c.id) != null) continue;
            ChannelCompat.prepare();
            String name = ctx.getString(c.nameRes);
            NotificationChannel ch = ChannelCompat.createChannel(c.id, name);
            ch.setDescription(ctx.getString(c.descriptionRes));
            ChannelCompat.configure(ch);
            Integer sound = c.soundRes;
            if (sound != null) ch.setSound(soundUri(ctx, sound), audio);
            nm.createNotificationChannel(ch);
        }
    }

    public static Uri soundUri(ContextWrapper ctx, int res) {
        return Uri.parse("android.resource://" + ctx.getPackageName() + "/" + res);
    }
}
