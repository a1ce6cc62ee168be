package devTools;

/**
 * Checks a card number typed by the user: 12 to 19 digits (spaces and dashes allowed between them)
 * whose Luhn check digit is right.
 */
public class CreditCardValidator {

    public static boolean isValid(String number) {
        String digits = number.replaceAll("[\\s-]", "");
        if (!digits.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubleIt = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = digits.charAt(i) - '0';
            if (doubleIt) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }
}
