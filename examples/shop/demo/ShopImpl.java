/*
 * Implements the four shop operations as local computations that keep no state between calls.
 */
package demo;

/**
 * The example service's implementation.
 */
public class ShopImpl implements Shop {

	public String hello(String name) {
		return "Hello, " + name;
	}

	public int add(int a, int b) {
		return a + b;
	}

	public Item make(String name, int qty) {
		Item item = new Item();
		item.name = name;
		item.qty = qty;
		return item;
	}

	/**
	 * Builds a new array and leaves the argument unchanged, so {1, 2} gives {2, 4} and an empty
	 * array gives an empty one.
	 */
	public int[] twice(int[] values) {
		int[] result = new int[values.length];
		for (int i = 0; i < values.length; i++)
			result[i] = values[i] * 2;
		return result;
	}
}
