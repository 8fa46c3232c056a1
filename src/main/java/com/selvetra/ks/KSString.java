/*
 * Splits a string on a literal, non-regex delimiter in two passes: the first counts the pieces and
 * the second fills an array of exactly that size.
 */
package com.selvetra.ks;

/**
 * 문자열 관련 클래스
 */
class KSString {

    /**
     * split with String
     * @param originString 원본 스트링
     * @param delimiter 구분자
     * @return 나눈 문자열 배열, 입력이 null 또는 빈 문자열이면 null
     */
    public static String[] split(String originString, String delimiter) {
        String[] result = null;

        if(originString == null
                || originString.length() == 0
                || delimiter == null
                || delimiter.length() == 0) {
            return result;
        }

        int index;
        String temp = originString;
        int count = 0;

        // Counts one piece per delimiter found plus the remainder, so "a,b" split on "," gives 2,
        // and "a," also gives 2 with an empty last piece.
        while(true) {
            index = temp.indexOf(delimiter);
            if(index != -1) {
                temp = temp.substring(index + delimiter.length(), temp.length());
                count++;
            } else {
                count++;
                break;
            }
        }

        result = new String[count];

        temp = originString;

        for(int i = count ; i > 0; i--) {
            index = temp.indexOf(delimiter);

            if(index != -1) {
                result[count-i] = temp.substring(0, index);
                temp = temp.substring(index + delimiter.length(), temp.length());
            }
            else {
                // The text after the last delimiter goes in the final slot; here i is 1, so
                // --count equals count-i.
                result[--count] = temp;
                break;
            }
        }

        return result;
    }
}
