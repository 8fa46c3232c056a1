/*
 * Converts internal values into display text for the user screen: ICRP error code strings,
 * certificate policy OIDs as byte arrays, date and time parts, and integer exception codes. The
 * interface fixes four translation methods, and two nested classes implement them, one for English
 * text and one for Korean. Callers use the shared KOREAN or ENGLISH instance and pick the language
 * by which one they call. Neither class has fields, so one instance can serve every caller. Each
 * method checks its input against a fixed list in order, returns the first match, and otherwise
 * returns a fixed fallback message.
 */
package com.selvetra.ks;

/**
 * 사용자 화면의 번역을 수행하기 위한 클래스 이다.
 */
public interface KSTranslator {

    /**
     * 국어용 번역자.
     *
     */
    public static final KSTranslator KOREAN = new KoreanTranslator();
    /**
     * 영어용 번역자
     *
     */
    public static final KSTranslator ENGLISH = new EnglishTranslator();
	
	/**
	 * ICRP 에러코드를 해석해주는 메서드
	 *
	 * @param ErrorString
	 *        String은 에러코드
	 */		
	public abstract String TranslateICRPErrorMessage(String ErrorString);
	
	/**
	 * 사용자 화면에서 정책을 출력하기 위한 메소드 정책 OID를 사용자 화면에서 표시하기 쉬운 정책 이름으로 번역한다.
	 * 
	 * @param PolicyOID 정책 OID
	 * @return 정책 이름
	 */
	public abstract String TranslatePolicy(byte[] PolicyOID);
	
	/**
	 * 사용자 화면에서 날짜를 출력하기 위한 메소드. 날짜를 사용자 화면에서 표시하기 쉬운 String 으로 번역한다.
	 * 
	 * @param year 년도
	 * @param month 월
	 * @param day 일
	 * @param hour 시
	 * @param minute 분
	 * @param second 초
	 * @return 표시할 날짜 String
	 */
	public abstract String TranslateDate(int year, int month, int day, int hour, int minute, int second);
	
	/**
	 * 예외발생시 예외처리를 위한 메소드이다.
	 * 
	 * @param nError 
	 *        예외발생시 뜨는 에러코드 값
	 * 
	 * @return 예외현상에 대한 정보를 보여주는 메시지 문자열
	 */
	public abstract String TranslateKSExceptionErrorMessage(int nError);

    /**
     * English implementation with no fields, held by the ENGLISH constant; each method returns
     * English text for the same inputs the Korean version accepts.
     */
    static class EnglishTranslator implements KSTranslator {

        /**
         * Runs through the known codes in an if/else chain and returns on the first exact,
         * case-sensitive match, so "nl100" or a code with spaces around it drops to the fallback
         * at the end.
         */
        public String TranslateICRPErrorMessage(String ActionCode) {
            // The literal is on the left of equals, so a null ActionCode fails every test without
            // throwing and reaches the fallback line.
            if ("NL100".equals(ActionCode)) {
                return "CertPlusKey is null.";
            } else if ("NL101".equals(ActionCode)) {
                return "Data is null.";
            } else if ("NL102".equals(ActionCode)) {
                return "Cert is null.";
            } else if ("NL103".equals(ActionCode)) {
                return "IV is null.";
            } else if ("NL104".equals(ActionCode)) {
                return "Key is null.";
            } else if ("NL105".equals(ActionCode)) {
                return "RandomValue is null.";
            } else if ("NL106".equals(ActionCode)) {
                return "PriKey is null.";
            } else if ("NL107".equals(ActionCode)) {
                return "UserRandomInput is null.";
            } else if ("NL108".equals(ActionCode)) {
                return "There was a problem to generate authentication number. perform the request success bringing first.";
            } else if ("PT200".equals(ActionCode)) {
                return "Encryption fail.";
            } else if ("PT201".equals(ActionCode)) {
                return "Decryption fail.";
            } else if ("PT202".equals(ActionCode)) {
                return "Invalid type.";
            } else if ("PT203".equals(ActionCode)) {
                return "Invalid length.";
            } else if ("PT204".equals(ActionCode)) {
                return "Making index fail.";
            } else if ("PT205".equals(ActionCode)) {
                return "Picking length fail.";
            } else if ("PT206".equals(ActionCode)) {
                return "Picking CertPlusKey fail.";
            } else if ("NT110".equals(ActionCode)) {
                return "Server Connection Fail.";
            } else if ("NT301".equals(ActionCode)) {
                return "Data receiving is fail.";
            } else if ("NT302".equals(ActionCode)) {
                return "Data sending is fail.";
            } else if ("CL400".equals(ActionCode)) {
                return "Saving cert and key is fail.";
            }
            // Any unmatched code is appended to the message, so the caller still sees the raw
            // value; a null code is concatenated as "null", which gives "Unknown Error : null".
            return "Unknown Error : " + ActionCode;
        }

        /**
         * Null returns "No Policy" at once. Otherwise the OID is tested against each KSOid
         * constant in turn, and a KSDer.byteCompare result of 0 counts as a match. The first match
         * returns, and anything that matches nothing returns "General Certificate".
         */
        public String TranslatePolicy(byte[] oid) {
            if (oid == null)
                return "No Policy";
            // Several OIDs share one label, for example each issuer's general personal policy maps
            // to "General Purpose (Personal)". The label alone therefore does not tell you which
            // OID matched. The Korean version tests PolicyYessignBankBiz last rather than third,
            // and both map it to a bank-corporation label.
            if (KSDer.byteCompare(oid, KSOid.PolicyYessignPersonal) == 0) {
                // new String returns a new object on every call, so callers must compare results
                // with equals; == against the literal is false.
                return new String("General Purpose (Personal)");
            } else if (KSDer.byteCompare(oid, KSOid.PolicyYessignBankInsur) == 0) {
                return new String("Bank (Personal)");
            } else if (KSDer.byteCompare(oid, KSOid.PolicyYessignBankBiz) == 0) {
                return new String("Bank (Corporation)");
            } else if (KSDer.byteCompare(oid, KSOid.PolicyYessignLimitedUsage) == 0) {
                return new String("Use Restrictions");
            } else if (KSDer.byteCompare(oid, KSOid.PolicyYessignCreditCard) == 0) {
                return new String("Credit Card");
            } else if (KSDer.byteCompare(oid, KSOid.PolicySignkoreaSpecialPerson) == 0) {
                return new String("Special (Personal)");
            } else if (KSDer.byteCompare(oid, KSOid.PolicySignkoreaPubPerson) == 0) {
                return new String("General Purpose (Personal)");
            } else if (KSDer.byteCompare(oid, KSOid.PolicySignkoreaPubBiz) == 0) {
                return new String("General Purpose (Corporation)");
            } else if (KSDer.byteCompare(oid, KSOid.PolicySignkoreaBankInsur) == 0) {
                return new String("Stock / Insurance");
            } else if (KSDer.byteCompare(oid, KSOid.PolicySignkoreaCreditCard) == 0) {
                return new String("Credit Card");
            } else if (KSDer.byteCompare(oid, KSOid.PolicySignkoreaSilverPerson) == 0) {
                return new String("Silver (Personal)");
            } else if (KSDer.byteCompare(oid, KSOid.PolicySigngatePubBiz) == 0) {
                return new String("General Purpose (Corporation)");
            } else if (KSDer.byteCompare(oid, KSOid.PolicySigngatePubPerson) == 0) {
                return new String("General Purpose (Personal)");
            } else if (KSDer.byteCompare(oid, KSOid.PolicySigngateBankPerson) == 0) {
                return new String("Bank (Personal)");
            } else if (KSDer.byteCompare(oid, KSOid.PolicySigngateBankLow) == 0) {
                return new String("Bank (Corporation)");
            } else if (KSDer.byteCompare(oid, KSOid.PolicySigngateCreditCard) == 0) {
                return new String("Credit Card");
            } else if (KSDer.byteCompare(oid, KSOid.PolicyCrossCertPubPerson) == 0) {
                return new String("General Purpose (Personal)");
            } else if (KSDer.byteCompare(oid, KSOid.PolicyCrossCertPubBiz) == 0) {
                return new String("General Purpose (Corporation)");
            } else if (KSDer.byteCompare(oid, KSOid.PolicyCrossCertPubServer) == 0) {
                return new String("General Purpose (Server)");
            } else if (KSDer.byteCompare(oid, KSOid.PolicyCrossCertLimitedBank) == 0) {
                return new String("Use Restrictions (Bank)");
            } else if (KSDer.byteCompare(oid, KSOid.PolicyCrossCertLimitedStock) == 0) {
                return new String("Use Restrictions (Stock)");
            } else if (KSDer.byteCompare(oid, KSOid.PolicyCrossCertLimitedClaim) == 0) {
                return new String("Use Restrictions (Online Applications)");
            } else if (KSDer.byteCompare(oid, KSOid.PolicyCrossCertLimitedPerson) == 0) {
                return new String("Use Restrictions (Personal)");
            } else if (KSDer.byteCompare(oid, KSOid.PolicyCrossCertLimitedBiz) == 0) {
                return new String("Use Restrictions (Corporation)");
            } else if (KSDer.byteCompare(oid, KSOid.PolicyTradeSignPubPerson) == 0) {
                return new String("General Purpose (Personal)");
            } else if (KSDer.byteCompare(oid, KSOid.PolicyTradeSignPubBiz) == 0) {
                return new String("General Purpose (Corporation)");
            } else if (KSDer.byteCompare(oid, KSOid.PolicyTradeSignPubServer) == 0) {
                return new String("General Purpose (Server)");
            } else if (KSDer.byteCompare(oid, KSOid.PolicyTradeSignLimitedBank) == 0) {
                return new String("Use Restrictions (Bank)");
            } else if (KSDer.byteCompare(oid, KSOid.PolicyTradeSignLimitedStock) == 0) {
                return new String("Use Restrictions (Stock)");
            } else if (KSDer.byteCompare(oid, KSOid.PolicyTradeSignLimitedCreditCard) == 0) {
                return new String("Use Restrictions (Credit Card)");
            } else if (KSDer.byteCompare(oid, KSOid.PolicyTradeSignLimitedTradePerson) == 0) {
                return new String("Use Restrictions (E-Trade / Personal)");
            } else if (KSDer.byteCompare(oid, KSOid.PolicyTradeSignLimitedTradeBiz) == 0) {
                return new String("Use Restrictions (E-Trade / Corporation)");
            } else if (KSDer.byteCompare(oid, KSOid.PolicyTradeSignLimitedTradeServer) == 0) {
                return new String("Use Restrictions (E-Trade / Server)");
            } else if (KSDer.byteCompare(oid, KSOid.PolicyTradeSignSpecialPerson) == 0) {
                return new String("Special Purpose (Personal)");
            } else if (KSDer.byteCompare(oid, KSOid.PolicyTradeSignSpecialBiz) == 0) {
                return new String("Special Purpose (Corporation)");
            } else if (KSDer.byteCompare(oid, KSOid.PolicyTradeSignSpecialServer) == 0) {
                return new String("Special Purpose (Server)");
            } else if (KSDer.byteCompare(oid, KSOid.PolicyGpki) == 0) {
                return new String("Public servant (Personal)");
            } else {
                return new String("General Certificate");
            }
        }
	
        /**
         * Left-pads with one zero to two characters for date and time fields: 7 gives "07", 12
         * gives "12". Values of 10 or more are returned unchanged, so 123 stays "123", and any
         * value below 10 gets the prefix.
         */
        private String format(int nValue) {
            if (nValue < 10) {
                return "0" + String.valueOf(nValue);
            } else {
                return String.valueOf(nValue);
            }
        }
        
	/**
	 * Builds "DD Mon, YYYY HH:MM:SS". For example, month 3 and day 5 give "05 Mar, " followed by
	 * the year, and hour 9, minute 4, second 0 give " 09:04:00". The year is written as is,
	 * without padding, and no field is checked against a calendar.
	 */
	public String TranslateDate(int year, int month, int day, int hour, int minute, int second) {
            // Slot 0 is empty so that months 1 to 12 index their names directly, with no minus
            // one.
            String[] month_str = {
                "","Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"
            };
            // The % 13 keeps months 0 to 12 inside the 13-element array. Month 13 wraps to 0 and
            // prints an empty name, and month 14 wraps to 1 and prints "Jan". A negative month
            // gives a negative remainder in Java and throws ArrayIndexOutOfBoundsException.
            String day_str = format(day) + " " + month_str[month % 13] + ", " + String.valueOf(year);
            // The leading space separates the time from the year in the joined result.
            String time_str = " " + format(hour) + ":" + format(minute) + ":" + format(second);
            return day_str + time_str;
	}

        /**
         * The switch uses KSException constants as case labels, so they must be compile-time int
         * constants, and the compiler rejects two labels with the same value. This method has no
         * cases for the consecutive-letter and repeated-character password codes the Korean
         * version lists, so those codes return the default text here.
         */
        public String TranslateKSExceptionErrorMessage(int nError) {
		switch (nError) {
		case KSException.KS_FAIL_EXCHANGE_KEY:
			return "Fail to exchange key";
		case KSException.KS_ERR_CMP_FAIL_TO_UPDATE:
			return "Fail to update certificate";
		case KSException.KS_INVALID_PASSWORD:
			return "Invalid password";
		case KSException.KS_FAIL_TO_CHANGE_PASSWORD:
			return "Fail to change password";
		case KSException.KS_FAIL_TO_GET_VIDRANDOM:
			return "Fail to get VID random";		
		case KSException.KS_FAIL_TO_SELF_VERIFY:
			return "Fail to Self-Verification";
		case KSException.KS_FAIL_TO_CRL_VERIFY:
			return "Fail to CRL verification";
		case KSException.KS_FAIL_TO_GET_RANDOM:
			return "Fail to get random";
		case KSException.KS_FAIL_TO_GET_ENVELOPE:
			return "Fail to get envelope";
		case KSException.KS_ERR_SIGN_FAIL:
			return "Fail to sign";
		case KSException.KS_ERR_SIGN_NOT_SUPPORTED_ALG_ID:
			return "Not supported algorithm ID";
		case KSException.KS_FAIL_CONNECT_SERVER:
			return "Fail to connect server";
		case KSException.FAIL_PKCS_DEC_PRIKEY:
			return "Fail to decrypt private key";
		case KSException.FAIL_PKCS_VERIFY:
			return "Fail to PKCS verification";
		case KSException.FAIL_PKCS_IO:
			return "IO Failure";
		case KSException.FAIL_PKCS_BUFFER_OVERFLOW:
			return "Buffer overflow";
		case KSException.FAIL_PKCS_ETC:
			return "Other error for PKCS";
		case KSException.FAIL_CERT_INVALID_INPUT:
			return "Invalid Certificate";
		case KSException.FAIL_CERT_DELETE:
			return "Fail to delete certificate";
		case KSException.FAIL_KEY_DELETE:
			return "Fail to delete private key";	
		case KSException.KS_INVALID_PWD_UNAVAILABLE_CHAR:
			return "Contains characters that are not allowed in passwords";
		case KSException.KS_INVALID_PWD_NO_SPECIAL_CHAR:
			return "The Password must contain special characters";
		case KSException.KS_INVALID_PWD_NO_NUMERIC:
			return "The Password must contain numbers";
		case KSException.KS_INVALID_PWD_NO_ALPHABET:
			return "The Password must contain characters";
		case KSException.KS_INVALID_PWD_SHORT_LENGTH:
			return "The Password must be at least 10 digits";
		// Any code without a case returns this one generic message, and the numeric value is not
		// included.
		default:
			return "Undefined error code";
		}		
	}
	
	
    }

    /**
     * Korean implementation with no fields, held by the KOREAN constant. It returns Korean text
     * for the same ICRP codes and policy OIDs, plus four extra password codes in the exception
     * translation.
     */
    static class KoreanTranslator implements KSTranslator {

        /**
         * Works the same way as the English chain: null gives the no-policy text, the first
         * byteCompare result of 0 wins, and an unmatched OID gives the general-certificate text.
         * PolicyYessignBankBiz is tested last, just before the fallback, and not third.
         */
        public String TranslatePolicy(byte[] oid) {
            if(oid == null)
                return "정책 없음";
            // Labels repeat across issuers just as in English, so "범용개인" can come from any of
            // several OIDs.
            if(KSDer.byteCompare(oid, KSOid.PolicyYessignPersonal) == 0)
                return new String("범용개인");
            else if(KSDer.byteCompare(oid, KSOid.PolicyYessignBankInsur) == 0)
                return new String("은행개인");
            else if(KSDer.byteCompare(oid, KSOid.PolicyYessignLimitedUsage) == 0)
                return new String("용도제한용");
            else if(KSDer.byteCompare(oid, KSOid.PolicyYessignCreditCard) == 0)
                return new String("신용카드");
            else if(KSDer.byteCompare(oid, KSOid.PolicySignkoreaSpecialPerson) == 0)
                return new String("스페셜 개인");
            else if(KSDer.byteCompare(oid, KSOid.PolicySignkoreaPubPerson) == 0)
                return new String("범용개인");
            else if(KSDer.byteCompare(oid, KSOid.PolicySignkoreaPubBiz) == 0)
                return new String("범용기업");
            else if(KSDer.byteCompare(oid, KSOid.PolicySignkoreaBankInsur) == 0)
                return new String("증권/보험용");
            else if(KSDer.byteCompare(oid, KSOid.PolicySignkoreaCreditCard) == 0)
                return new String("신용카드");
            else if(KSDer.byteCompare(oid, KSOid.PolicySignkoreaSilverPerson) == 0)
                return new String("실버 개인");
            else if(KSDer.byteCompare(oid, KSOid.PolicySigngatePubBiz) == 0)
                return new String("범용기업");
            else if(KSDer.byteCompare(oid, KSOid.PolicySigngatePubPerson) == 0)
                return new String("범용개인");
            else if(KSDer.byteCompare(oid, KSOid.PolicySigngateBankPerson) == 0)
                return new String("은행개인");
            else if(KSDer.byteCompare(oid, KSOid.PolicySigngateBankLow) == 0)
                return new String("은행법인");
            else if(KSDer.byteCompare(oid, KSOid.PolicySigngateCreditCard) == 0)
                return new String("신용카드");
            else if(KSDer.byteCompare(oid, KSOid.PolicyCrossCertPubPerson) == 0)
                return new String("범용개인");
            else if(KSDer.byteCompare(oid, KSOid.PolicyCrossCertPubBiz) == 0)
                return new String("범용법인");
            else if(KSDer.byteCompare(oid, KSOid.PolicyCrossCertPubServer) == 0)
                return new String("범용서버");
            else if(KSDer.byteCompare(oid, KSOid.PolicyCrossCertLimitedBank) == 0)
                return new String("용도제한/은행");
            else if(KSDer.byteCompare(oid, KSOid.PolicyCrossCertLimitedStock) == 0)
                return new String("용도제한/증권");
            else if(KSDer.byteCompare(oid, KSOid.PolicyCrossCertLimitedClaim) == 0)
                return new String("용도제한/전자민원");
            else if(KSDer.byteCompare(oid, KSOid.PolicyCrossCertLimitedPerson) == 0)
                return new String("용도제한/개인");
            else if(KSDer.byteCompare(oid, KSOid.PolicyCrossCertLimitedBiz) == 0)
                return new String("용도제한/법인");
            else if(KSDer.byteCompare(oid, KSOid.PolicyTradeSignPubPerson) == 0)
                return new String("범용개인");
            else if(KSDer.byteCompare(oid, KSOid.PolicyTradeSignPubBiz) == 0)
                return new String("범용법인");
            else if(KSDer.byteCompare(oid, KSOid.PolicyTradeSignPubServer) == 0)
                return new String("범용서버");
            else if(KSDer.byteCompare(oid, KSOid.PolicyTradeSignLimitedBank) == 0)
                return new String("용도제한/은행");
            else if(KSDer.byteCompare(oid, KSOid.PolicyTradeSignLimitedStock) == 0)
                return new String("용도제한/증권");
            else if(KSDer.byteCompare(oid, KSOid.PolicyTradeSignLimitedCreditCard) == 0)
                return new String("용도제한/신용카드");
            else if(KSDer.byteCompare(oid, KSOid.PolicyTradeSignLimitedTradePerson) == 0)
                return new String("용도제한/전자무역개인");
            else if(KSDer.byteCompare(oid, KSOid.PolicyTradeSignLimitedTradeBiz) == 0)
                return new String("용도제한/전자무역법인");
            else if(KSDer.byteCompare(oid, KSOid.PolicyTradeSignLimitedTradeServer) == 0)
                return new String("용도제한/전자무역서버");
            else if(KSDer.byteCompare(oid, KSOid.PolicyTradeSignSpecialPerson) == 0)
                return new String("특수목적/개인");
            else if(KSDer.byteCompare(oid, KSOid.PolicyTradeSignSpecialBiz) == 0)
                return new String("특수목적/법인");
            else if(KSDer.byteCompare(oid, KSOid.PolicyTradeSignSpecialServer) == 0)
                return new String("특수목적/서버");
            else if(KSDer.byteCompare(oid, KSOid.PolicyGpki) == 0)
                return new String("공무원 전자서명");
            else if(KSDer.byteCompare(oid, KSOid.PolicyYessignBankBiz) == 0) // 은행기업
                return new String("은행법인");
            else
                return new String("일반 인증서");
        }

        /**
         * Same zero-padding rule as the English helper: a value below 10 gets a leading "0", and 4
         * becomes "04".
         */
        private String format(int nValue) {
            if (nValue < 10) {
                return "0" + String.valueOf(nValue);
            } else {
                return String.valueOf(nValue);
            }
        }
        
	/**
	 * Builds year, month and day followed by hour, minute and second, each with a Korean unit
	 * suffix. Month is printed as a padded number, not a name, so unlike the English version no
	 * array is indexed. No month value can throw here: 3 gives "03월" and 13 gives "13월".
	 */
	public String TranslateDate(int year, int month, int day, int hour, int minute, int second) {
            // The year is not padded; month and day go through format, so day 5 becomes "05일".
            String day_str = String.valueOf(year) + "년 " + format(month) + "월 " + 	format(day) + "일";
            // The space at the start separates the time from the day suffix, and minute 4 with
            // second 0 gives "04분 00초".
            String time_str = " " + format(hour) + "시 " + format(minute) + "분 " + 	format(second) + "초";
            return day_str + time_str;
	}

	/**
	 * Accepts the same codes in the same order as the English method, and the literal-first equals
	 * keeps a null code from throwing.
	 */
	public String TranslateICRPErrorMessage(String ActionCode) {
            if("NL100".equals(ActionCode)) {
                return "CertPlusKey가 없습니다.";
            } else if("NL101".equals(ActionCode)) {
                return "데이터가 없습니다.";
            } else if("NL102".equals(ActionCode)) {
                return "인증서가 없습니다.";
            } else if("NL103".equals(ActionCode)) {
                return "IV가 없습니다.";
            } else if("NL104".equals(ActionCode)) {
                return "키가 없습니다.";
            } else if("NL105".equals(ActionCode)) {
                return "랜덤값이 없습니다.";
            } else if("NL106".equals(ActionCode)) {
                return "개인키가 없습니다.";
            } else if("NL107".equals(ActionCode)) {
                return "UserRandomInput이 없습니다.";
            } else if("NL108".equals(ActionCode)) {
                return "인증번호생성에 문제가 있어, 생성되지 않았습니다. 인증서 가져오기 요청성공을 먼저 수행 하세요.";
            } else if("PT200".equals(ActionCode)) {
                return "암호화에 실패했습니다.";
            } else if("PT201".equals(ActionCode)) {
                return "복호화에 실패했습니다.";
            } else if("PT202".equals(ActionCode)) {
                return "잘못된 타입입니다.";
            } else if("PT203".equals(ActionCode)) {
                return "잘못된 길이입니다.";
            } else if("PT204".equals(ActionCode)) {
                return "인덱스 생성에 실패했습니다.";
            } else if("PT205".equals(ActionCode)) {
                return "길이 추출에 실패했습니다.";
            } else if("PT206".equals(ActionCode)) {
                return "CertPlusKey 추출에 실패했습니다.";
            } else if("NT110".equals(ActionCode)) {
                return "서버 연결에 실패했습니다.";
            } else if("NT301".equals(ActionCode)) {
                return "데이터 수신에 실패했습니다.";
            } else if("NT302".equals(ActionCode)) {
                return "데이터 송신에 실패했습니다.";
            } else if("CL400".equals(ActionCode)) {
                return "인증서 저장에 실패했습니다.";
            }
            // An unknown or null code is echoed after the Korean prefix, so null produces the text
            // "null" at the end of the message.
            return "알 수 없는 에러코드 : " +ActionCode;
	}

        /**
         * Switch over the KSException int constants. It has the same cases as the English method
         * plus the four consecutive and repeated-character password codes, and any other value
         * returns the default message.
         */
        public String TranslateKSExceptionErrorMessage(int nError) {
		switch (nError) {
		case KSException.KS_FAIL_EXCHANGE_KEY:
			return "키 교환 실패";
		case KSException.KS_ERR_CMP_FAIL_TO_UPDATE:
			return "CMP 갱신 실패";
		case KSException.KS_INVALID_PASSWORD:
			return "비밀번호가 다릅니다.";
		case KSException.KS_FAIL_TO_CHANGE_PASSWORD:
			return "비밀번호 변경에 실패했습니다.";
		case KSException.KS_FAIL_TO_GET_VIDRANDOM:
			return "VID랜덤 가져오기 실패";
		case KSException.KS_FAIL_TO_SELF_VERIFY:
			return "자가검증 실패";
		case KSException.KS_FAIL_TO_CRL_VERIFY:
			return "CRL검증 실패";
		case KSException.KS_FAIL_TO_GET_RANDOM:
			return "랜덤 가져오기 실패";
		case KSException.KS_FAIL_TO_GET_ENVELOPE:
			return "전자봉투 가져오기 실패";
		case KSException.KS_ERR_SIGN_FAIL:
			return "서명 실패";
		case KSException.KS_ERR_SIGN_NOT_SUPPORTED_ALG_ID:
			return "지원되지 않는 알고리즘 ID";
		case KSException.KS_FAIL_CONNECT_SERVER:
			return "서버접속 실패";
		case KSException.FAIL_PKCS_DEC_PRIKEY:
			return "개인키 디크립트 실패";
		case KSException.FAIL_PKCS_VERIFY:
			return "PKCS 검증 실패";
		case KSException.FAIL_PKCS_IO:
			return "IO 실패";
		case KSException.FAIL_PKCS_BUFFER_OVERFLOW:
			return "버퍼 오버플로";
		case KSException.FAIL_PKCS_ETC:
			return "PKCS 기타 오류";
		case KSException.FAIL_CERT_INVALID_INPUT:
			return "인증서의 형식이 올바르지 않습니다.";
		case KSException.FAIL_CERT_DELETE:
			return "인증서의 삭제에 실패했습니다.";
		case KSException.FAIL_KEY_DELETE:
			return "개인키 삭제에 실패했습니다.";
		// These four password-rule cases exist only in this implementation, so the same code
		// translated in English returns the generic undefined-error text.
		case KSException.KS_INVALID_PWD_CONSECUTIVE_LETTERS:
			return "4개 이상 연속되는 글자가 포함되어 있습니다.";
		case KSException.KS_INVALID_PWD_REPEATED_THREE_CHARS:
			return "세글자가 2번 이상 반복되었습니다.";
		case KSException.KS_INVALID_PWD_REPEATED_TWO_CHARS:
			return "두글자가 3번 이상 반복되었습니다.";
		case KSException.KS_INVALID_PWD_REPEATED_SAME_CHARS:
			return "같은 글자가 4번 이상 반복되었습니다.";
		// The remaining password cases give the same rules the English method states, including
		// the minimum length of 10 characters.
		case KSException.KS_INVALID_PWD_UNAVAILABLE_CHAR:
			return "사용할 수 없는 문자가 포함되어 있습니다.";
		case KSException.KS_INVALID_PWD_NO_SPECIAL_CHAR:
			return "비밀번호에 특수문자가 포함되어야 합니다.";
		case KSException.KS_INVALID_PWD_NO_NUMERIC:
			return "비밀번호에 숫자가 포함되어야 합니다.";
		case KSException.KS_INVALID_PWD_NO_ALPHABET:
			return "비밀번호에 영문이 포함되어야 합니다.";
		case KSException.KS_INVALID_PWD_SHORT_LENGTH:
			return "비밀번호는 10자리 이상이어야 합니다.";
		// The default message does not include nError, so a caller that needs the number must log
		// it separately.
		default:
			return "정의되지 않은 에러입니다.";
		}		
	}

    }

}
