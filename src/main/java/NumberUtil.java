/*
 * Shared screen metrics plus small helpers for random numbers, rectangle overlap and splitting an
 * int into decimal digits.
 */
import java.util.Random;

public final class NumberUtil {

	private static Random random=new Random();
	public static int screenWidth, screenHeight;
	public static int panelTop;      //面板圖片(82)置中時的上緣
	public static int panelLeft;     //面板圖片(82)置中時的左緣
	public static int screenOffsetY; //320高的畫面在螢幕中的垂直偏移
	   
    public static int randomInt(int i) {     //取隨機整數 0 <= 整數 < i
    	// The unsigned shift clears the sign bit, so the result is in 0..i-1; i must be positive.
    	return (random.nextInt() >>> 1) % i;
    }
    
    /**
     * Entries 0,2 and 1,3 are min/max pairs per axis; shared edges count as overlap, e.g.
     * [0,0,10,10] and [10,5,20,15] return true.
     */
    public static boolean rectsIntersect(int[] a, int[] b) {	//矩形是否有交集
		if (!((a[1] <= b[1] && a[3] >= b[1]) || (a[1] >= b[1] && a[1] <= b[3])))
			return false;
		if (!((a[0] <= b[0] && a[2] >= b[0]) || (a[0] >= b[0] && a[0] <= b[2])))
			return false;
		return true;
	}
     
    // 將數字各位數靠右寫入陣列,其餘補0
    public static int writeDigitsRight(int number, int[] target, int maxOutputDigits) {
		int usedTargetLength;
		String valueString;
		if ((usedTargetLength = (valueString = String.valueOf(number)).length()) > maxOutputDigits)
			usedTargetLength = maxOutputDigits;
		int targetIdx = maxOutputDigits - 1;
		for (int idx = 0; idx < target.length; idx++)
			target[idx] = 0;
		// Example: 42 with max 5 gives 0,0,0,4,2 and returns 2; a longer number keeps only its
		// leading digits.
		for (int digitPos = usedTargetLength - 1; digitPos >= 0; digitPos--)
			target[targetIdx--] = Integer.parseInt(valueString.substring(digitPos, digitPos + 1));

		return usedTargetLength;
	}

    // 將數字各位數靠左寫入陣列
	public static int writeDigitsLeft(int number, int[] target, int maxOutputDigits) {
		int usedTargetLength;
		String valueString;
		if ((usedTargetLength = (valueString = String.valueOf(number)).length()) > maxOutputDigits)
			usedTargetLength = maxOutputDigits;

		// Slots past the returned count keep their old values.
		for (int idx = 0; idx < usedTargetLength; idx++)
			target[idx] = Integer.parseInt(valueString.substring(idx, idx + 1));
		return usedTargetLength;
	}

}
