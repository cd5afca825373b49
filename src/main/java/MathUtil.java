/**
 * Integer maths that CLDC lacks.
 */
public class MathUtil {

  public static int sqrt(int value) {
    return (int) Math.sqrt(value);
  }
}
