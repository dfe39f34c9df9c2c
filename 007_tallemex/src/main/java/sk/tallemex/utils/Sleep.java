/*
 * Counts down from the first argument in seconds, printing each remaining second and then 0;
 * without an argument it does nothing.
 */
package sk.tallemex.utils;

public class Sleep {

	public static void main(String[] args) {

		if (args.length > 0) {

			try {

				int time = Integer.parseInt(args[0]);

				for (int i = time; i > 0; i--) {
					System.out.println(i);
					Thread.sleep(1000);
				}

				System.out.println(0);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

}
