package com.zentarel;

public class PhoneNumberMatcher {

    /**
     * Strips spaces, dashes and parentheses. number must not be null.
     */
    public static String normalizeNumber(String number){
        //Replace unnecessary characters
        String info = number.replace(" ","")
                .replace("-","")
                .replace("(","")
                .replace(")","");
        // Append the part before the last asterisk "*"
        int index = info.lastIndexOf("*");
        if(index != -1){
            // Example: "12*34" becomes "12*3412". The asterisk itself is kept.
            info = info + info.substring(0, index);
        }
        // For a leading "000", drop the first two zeros
        if(info.startsWith("000")){
            // Example: "000123" becomes "0123".
            info = info.substring(2);
        }
        return info;
    }

    /**
     * Returns false if either number is null. Otherwise it tests in both directions, so swapping
     * the arguments gives the same result.
     */
    public static boolean numbersMatch(String number1, String number2) {
        if(number1 == null || number2 == null)
            return false;
        String el1 = PhoneNumberMatcher.normalizeNumber(number1);
        String el2 = PhoneNumberMatcher.normalizeNumber(number2);

        // Compare only the last six digits
        String origin = el1;
        if (origin.length() > 6) {
            // Example: "0049301234567" keeps "234567".
            origin = origin.substring(origin.length() - 6);
        }

        if (origin.length() < 6) {
            // Fewer than 6 symbols: must match exactly
            if (el2.compareTo(origin) == 0) {
                return true;
            }
        } else if (el2.contains(origin)) {
            // 6 symbols: the other number must contain them
            return true;
        }

        // Repeats the test with the roles swapped.
        String destination = el2;
        if (destination.length() > 6) {
            destination = destination.substring(destination.length() - 6);
        }

        // now check in reverse
        if (destination.length() < 6) {
            if (el1.compareTo(destination) == 0) {
                return true;
            }
        } else if (el1.contains(destination)) {
            return true;
        }
        return false;
    }
}
