// Stand-in for the channel's element type.
package items;

public interface Item {
}
