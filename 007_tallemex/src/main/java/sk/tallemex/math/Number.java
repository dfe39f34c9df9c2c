/*
 * Decimal value wrapping a BigDecimal, with arithmetic overloads for BigDecimal, Number, String
 * and primitive arguments. Each overload turns its argument into a BigDecimal and calls the
 * BigDecimal overload, which builds a new Number and sets its value, so arithmetic never changes
 * the receiver. Only the setValue methods change a Number in place. equals and hashCode ignore
 * trailing zeros, so 2.0 and 2.00 are treated as the same value, matching compareTo.
 */
package sk.tallemex.math;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Formattable;
import java.util.Formatter;

public class Number implements Comparable<Number>, Formattable {

	/**
	 * Shared instances; setValue is public, so calling it on one of these changes it for every
	 * user.
	 */
	public final static Number ZERO = new Number(0); 
	public final static Number ONE = new Number(1); 
	public final static Number TEN = new Number(10); 
	public final static Number HUNDRED = new Number(100); 
	public final static Number THOUSAND = new Number(1000); 
	
	
	/**
	 * Holds the value; arithmetic methods assign a fresh result to a new Number's field rather
	 * than going through setValue.
	 */
	private BigDecimal internalValue = BigDecimal.ZERO;

	/**
	 * Goes through the decimal text, so the value and scale of the BigDecimal carry over.
	 */
	public Number(BigDecimal value) {
		this(value.toString());
	}

	public Number(String value) {
		setValue(value);
	}

	public Number(int value) {
		setValue(value);
	}

	public Number(long value) {
		setValue(value);
	}

	public Number(float value) {
		setValue(value);
	}

	public Number(double value) {
		setValue(value);
	}
	
	/**
	 * A null wrapper gives zero rather than failing; the Float, Long and Integer constructors do
	 * the same.
	 */
	public Number(Double value) {
		if(value == null)
			setValue(0);
		else
			setValue(value.doubleValue());
	}
	
	public Number(Float value) {
		if(value == null)
			setValue(0);
		else
			setValue(value.floatValue());
	}
	
	public Number(Long value) {
		if(value == null)
			setValue(0);
		else
			setValue(value.longValue());
	}

	public Number(Integer value) {
		if(value == null)
			setValue(0);
		else
			setValue(value.intValue());
	}
	
	/**
	 * The result keeps the larger scale of the two operands, e.g. 1.5 plus 2.25 gives 3.75.
	 */
	public Number add(BigDecimal augend) {
		Number result = new Number(0);
		result.internalValue = internalValue.add(augend);
		return result;
	};

	public Number add(Number augend) {
		return add(augend.internalValue);
	};

	public Number add(String augend) {
		return add(new BigDecimal(augend));
	};

	/**
	 * Going through the float's decimal text makes 0.1f add exactly 0.1 instead of its binary
	 * expansion.
	 */
	public Number add(float augend) {
		return add(new BigDecimal("" + augend));
	};

	public Number add(double augend) {
		return add(new BigDecimal("" + augend));
	};

	public Number add(int augend) {
		return add(new BigDecimal("" + augend));
	};

	public Number add(long augend) {
		return add(new BigDecimal("" + augend));
	};

	public Number divide(BigDecimal divisor) {
		Number result = new Number(0);
		// DECIMAL128 caps the result at 34 significant digits with half-even rounding, so 1/3
		// yields 0.3333… instead of throwing for a non-terminating expansion; a zero divisor still
		// throws ArithmeticException.
		result.internalValue = internalValue.divide(divisor, MathContext.DECIMAL128);
		return  result;
	};

	public Number divide(Number divisor) {
		return divide(divisor.internalValue);
	}

	public Number divide(String divisor) {
		return divide(new BigDecimal(divisor));
	};

	public Number divide(float divisor) {
		return divide(new BigDecimal("" + divisor));
	};

	public Number divide(double divisor) {
		return divide(new BigDecimal("" + divisor));
	};

	public Number divide(int divisor) {
		return divide(new BigDecimal("" + divisor));
	};

	public Number divide(long divisor) {
		return divide(new BigDecimal("" + divisor));
	};

	public Number divideToIntegralValue(BigDecimal divisor) {
		Number result = new Number(0);
		// Drops the fractional part of the quotient, e.g. 7 divided by 2 gives 3.
		result.internalValue = internalValue.divideToIntegralValue(divisor, MathContext.DECIMAL128);
		return result;
	};

	public Number divideToIntegralValue(Number divisor) {
		return divideToIntegralValue(divisor.internalValue);
	}

	public Number divideToIntegralValue(String divisor) {
		return divideToIntegralValue(new BigDecimal(divisor));
	};

	public Number divideToIntegralValue(float divisor) {
		return divideToIntegralValue(new BigDecimal("" + divisor));
	};

	public Number divideToIntegralValue(double divisor) {
		return divideToIntegralValue(new BigDecimal("" + divisor));
	};

	public Number divideToIntegralValue(int divisor) {
		return divideToIntegralValue(new BigDecimal("" + divisor));
	};

	public Number divideToIntegralValue(long divisor) {
		return divideToIntegralValue(new BigDecimal("" + divisor));
	};

	public Number multiply(BigDecimal multiplicand) {
		Number result = new Number(0);
		result.internalValue = internalValue.multiply(multiplicand);
		return result;
	};

	public Number multiply(Number multiplicand) {
		return multiply(multiplicand.internalValue);
	}

	public Number multiply(String multiplicand) {
		return multiply(new BigDecimal(multiplicand));
	};

	public Number multiply(float multiplicand) {
		return multiply(new BigDecimal("" + multiplicand));
	};

	public Number multiply(double multiplicand) {
		return multiply(new BigDecimal("" + multiplicand));
	};

	public Number multiply(int multiplicand) {
		return multiply(new BigDecimal("" + multiplicand));
	};

	public Number multiply(long multiplicand) {
		return multiply(new BigDecimal("" + multiplicand));
	};

	public Number subtract(BigDecimal subtrahend) {
		Number result = new Number(0);
		result.internalValue = internalValue.subtract(subtrahend);
		return result;
	};
	
	public Number subtract(Number subtrahend) {
		return subtract(subtrahend.internalValue);
	};


	public Number subtract(String subtrahend) {
		return subtract(new BigDecimal(subtrahend));
	};

	public Number subtract(float subtrahend) {
		return subtract(new BigDecimal("" + subtrahend));
	};

	public Number subtract(double subtrahend) {
		return subtract(new BigDecimal("" + subtrahend));
	};

	public Number subtract(int subtrahend) {
		return subtract(new BigDecimal("" + subtrahend));
	};

	public Number subtract(long subtrahend) {
		return subtract(new BigDecimal("" + subtrahend));
	};

	/**
	 * Drops any fraction, so 2.9 gives 2.
	 */
	public int intValue() {
		return internalValue.intValue();
	}

	public long longValue() {
		return internalValue.longValue();
	}

	public float floatValue() {
		return internalValue.floatValue();
	}

	public double doubleValue() {
		return internalValue.doubleValue();
	}

	@Override
	public String toString() {
		// Plain notation never uses an exponent, so 1E+3 prints as 1000.
		return internalValue.toPlainString();
	}

	/**
	 * Rounds half up only for the text it returns, e.g. 2.345 with scale 2 gives "2.35".
	 */
	public String toString(int scale) {
		return internalValue.setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * Half-up rounding to the given number of decimals, e.g. 1.005 with 2 gives 1.01; a negative
	 * count rounds to tens, hundreds and so on.
	 */
	public Number round(int decimalNumber) {
		Number result = new Number(0);
		result.internalValue = internalValue.setScale(decimalNumber, BigDecimal.ROUND_HALF_UP);
		return result;
	}

	/**
	 * @param roundingMode
	 *            BigDecimal.ROUND_*
	 */
	public Number round(int decimalNumber, int roundingMode) {
		Number result = new Number(0);
		result.internalValue = internalValue.setScale(decimalNumber, roundingMode);
		return result;
	}

	@Override
	public int compareTo(Number val) {
		// Compares by value alone, so 2.0 and 2.00 compare as equal.
		return internalValue.compareTo(val.internalValue);
	}

	/**
	 * A comma is read as the decimal point, so "3,5" gives 3.5, and the empty string gives zero.
	 */
	public void setValue(String value) {
		if(value.equals(""))
			internalValue=BigDecimal.ZERO;
		else
			internalValue = new BigDecimal(value.replace(",", "."));
	}

	/**
	 * Like the add overloads, this uses the decimal text of the float, so 0.1f stores 0.1 exactly.
	 */
	public void setValue(float value) {
		internalValue = new BigDecimal("" + value);
	}

	public void setValue(double value) {
		internalValue = new BigDecimal("" + value);
	}

	public void setValue(int value) {
		internalValue = new BigDecimal("" + value);
	}

	public void setValue(long value) {
		internalValue = new BigDecimal("" + value);
	}

	public Number negate() {
		Number result = new Number(0);
		result.internalValue = internalValue.negate();
		return result;
	}

	public int scale() {
		return internalValue.scale();
	}

	public Number pow(int n) {
		Number result = new Number(0);
		result.internalValue = internalValue.pow(n);
		return result;
	}

	/**
	 * Rounds half up to the nearest multiple of rounder; for rounder 0.05 (scale 2, m 100) and
	 * 1.23: 123 / 5 = 24.6, rounds to 25, times 5 = 125, divided by 100 gives 1.25.
	 */
	public Number roundByNumber(Number rounder) {
		Number m = TEN.pow(rounder.scale());

		return multiply(m)
				.divide(rounder.multiply(m))
				.round(0)
				.multiply(rounder.multiply(m))
				.divide(m);
	}
	
	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		// Padding to scale 100 makes 1.0 and 1.00 hash alike, in line with equals; a value with
		// more than 100 decimals makes setScale throw ArithmeticException.
		BigDecimal bd = internalValue.setScale(100);
		result = PRIME * result + ((bd == null) ? 0 : bd.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Number other = (Number) obj;
		// Both sides are padded to scale 100 so that BigDecimal.equals, which also checks scale,
		// compares the values alone.
		BigDecimal ivs = internalValue.setScale(100);
		BigDecimal oivs = other.internalValue.setScale(100);
		if (internalValue == null) {
			if (other.internalValue != null)
				return false;
		} else if (!ivs.equals(oivs))
			return false;
		return true;
	}

	public BigDecimal getBigDecimal(){
		return internalValue;
	}
	
	@Override
	public void formatTo(Formatter formatter, int flags, int width, int precision) {
	}

	public Number abs(){
		Number result = new Number(0);
		result.internalValue = internalValue.abs();
		return result;
	}

	public Number remainder(Number divisor){
		Number result = new Number(0);
		result.internalValue = internalValue.remainder(divisor.internalValue);
		return result;
	}
}
