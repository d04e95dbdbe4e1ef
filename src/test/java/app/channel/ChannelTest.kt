/*
 * Checks BufferedChannel's order of offers and polls, and how a ClosedSend linked at the tail is
 * returned by offerInternal, pollNonClosed and takeFirstSend while staying linked. A last test
 * covers the receiver's undelivered-element and cancel handlers and Closed's equality and hash.
 */
package app.channel

import coroutines.SuspendedContinuation
import items.Item
import kotlinx.coroutines.internal.LockFreeLinkedListNode
import org.junit.Assert.*
import org.junit.Test

class ChannelTest {
    private class Element : Item

    @Test
    fun offerBuffersInOrderAndPollsThemOut() {
        val channel = BufferedChannel(null)
        val a = Element()
        val b = Element()
        assertSame(ChannelSymbols.offerSuccess, channel.offerInternal(a))
        assertSame(ChannelSymbols.offerSuccess, channel.offerInternal(b))
        assertNull(channel.takeFirstSend())
        assertSame(a, channel.pollNonClosed())
        assertSame(b, channel.pollNonClosed())
        // Polling an empty buffer gives the pollFailed marker rather than null.
        assertSame(ChannelSymbols.pollFailed, channel.pollNonClosed())
    }

    @Test
    fun closedChannelReturnsClosedSendAndKeepsIt() {
        val channel = BufferedChannel(null)
        val a = Element()
        channel.offerInternal(a)
        val closed = ClosedSend(null)
        // Linking a ClosedSend after the last node closes the channel; offerInternal then finds it
        // as the tail and returns it.
        channel.head.prevNode.addNext(closed, channel.head)
        assertSame(closed, channel.offerInternal(Element()))
        assertSame(a, channel.pollNonClosed())
        // Once only the ClosedSend is left, each poll returns it again because it stays linked.
        assertSame(closed, channel.pollNonClosed())
        // takeFirstSend also leaves a ClosedSend in place, so the following poll sees the same
        // node.
        assertSame(closed, channel.takeFirstSend())
        assertSame(closed, channel.pollNonClosed())
    }

    @Test
    fun handlersAndClosed() {
        val undelivered = mutableListOf<Any?>()
        val receiver = SendElementFactory(SuspendedContinuation(null), { x: Any? -> undelivered += x })
        // Invoking the send element's handler with any cause hands the element to the
        // onUndeliveredElement lambda and returns Unit.
        assertSame(Unit, receiver.createSendElement("e").invoke(IllegalStateException()))
        assertEquals(listOf<Any?>("e"), undelivered)

        val channel = BufferedChannel(null)
        channel.head.addNext(receiver, channel.head)
        // Removing on cancel unlinks the receiver, so head points back to itself, the empty state.
        assertSame(Unit, RemoveReceiveOnCancel(receiver, channel).invoke(null))
        assertSame(channel.head, channel.head.next)
        assertNull(UndeliveredElementHandler(receiver, channel).prepare(LockFreeLinkedListNode()))

        val cause = IllegalStateException()
        assertEquals(Closed(cause), Closed(cause))
        // Closed hashes as its cause, or as 0 without one, and equality compares causes.
        assertEquals(Closed(cause).hashCode(), cause.hashCode())
        assertEquals(Closed(null), Closed(null))
        assertEquals(0, Closed(null).hashCode())
        assertNotEquals(Closed(cause), Closed(null))
    }
}
