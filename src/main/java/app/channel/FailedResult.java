package app.channel;

/**
 * Base of the channel's failure results; Closed extends it and ChannelSymbols keeps one as the
 * empty marker.
 */
public class FailedResult {
}
