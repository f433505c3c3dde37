package demo;

/**
 * A value type: public fields and a public no-argument constructor.
 */
public class Item {

	public String name;

	public int qty;

	public Item() {
	}
}
