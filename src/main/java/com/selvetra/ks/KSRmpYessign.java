/*
 * Builds fixed-layout ASCII request messages for certificate issue and update, sends one to a host
 * over KSNet, and pulls two fields out of the reply. makeMSGIssue and makeMSGUpdate each fill a
 * '$'-separated body from the static constants, the current time and a 13-digit number taken from
 * the millisecond clock. Each then prepends a 29-byte header carrying two 4-digit lengths and a
 * second timestamp. raProcIssue and raProcUpdateBill pass that message to sendRAmsg, which reads a
 * 4-digit length prefix and the reply body, then stores ref_num and auth_code for getRefNum and
 * getAuthCode. Both builders write the shared instance fields CTime, TTime and IDNum, so
 * concurrent calls on one instance overwrite each other's values.
 */
package com.selvetra.ks;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/*
 * DESC: yessign korea server socket 통합 및 메시지 처리, 인증서 신청 실행 RMP class
 */
class KSRmpYessign {

	/**
	 * These static strings fill the fixed body fields; copy lengths use String.length(), which
	 * equals the byte count only while every character encodes to one byte in the default charset.
	 */
	private static String OPER_ID = "internet";
	private String CTime;  //YYYYMMDDHHMMSS
	private static String COMPANY = "samplecorp";
	private static String USER_NAME = "yessign";
	private static String E_USER_NAME = "Mobisign";
	private static String USER_ID = "user01";
	/**
	 * Holds the 13 lowest decimal digits of the current millisecond time as ASCII, least
	 * significant first; both builders refill it on each call.
	 */
	private byte [] IDNum = new byte[13] ; 	//(Long 현재 시간값) max 13자리
	private static String EMAIL = "user01@mail.example";  // email
	private static String CELLPHONE = "010-1111-1111";
	private static String FAX = "123-1234";
	private static String ZIP_CODE = "123-123";
	private static String ADD = "100 Example Road, Sample City";  
	private static String PHONE = "1234-1234";
	private String TTime;
	
	/**
	 * Replaced by a new connection on each sendRAmsg call and closed in its finally block.
	 */
	private KSNet ksNet;
	
	/**
	 * Both stay null until a reply is parsed; a failed exchange keeps earlier values, and
	 * auth_code alone is updated if the ref_num range check throws.
	 */
	private String ref_num = null;
	private String auth_code = null;

	/**
	 * Assembles the body in a 250-byte scratch buffer, then sizes the result as 29 header bytes
	 * plus the body count; with the values set here the body index ends at 167, so the result is
	 * 196 bytes.
	 */
	public byte[] makeMSGIssue() 
	{
		byte[] publicCertIssueMSG = new byte[250];  //헤더 + 메시지 사이즈
		byte[] mssLen = new byte[4];
		int tempVal =0;
		int index = 0;
		
		System.arraycopy(OPER_ID.getBytes(),0,publicCertIssueMSG,index,OPER_ID.length()); //업무명
		index += OPER_ID.length();
		publicCertIssueMSG[index++] = '$' ;
		
		// The body gets CTime while the header gets a separate TTime call below, so the two differ
		// if a second boundary passes between them.
		CTime = dateParsing();
		
		System.arraycopy(CTime.getBytes(),0,publicCertIssueMSG,index,CTime.length());
		index += CTime.length();
		publicCertIssueMSG[index++]='$';
		publicCertIssueMSG[index++]='$';
		publicCertIssueMSG[index++]='1';
		publicCertIssueMSG[index++]='$';
		
		System.arraycopy(COMPANY.getBytes(), 0,publicCertIssueMSG,index,COMPANY.length()); //회사 명
		index += COMPANY.length();
		publicCertIssueMSG[index++]='$' ;
		
		//MSG101
		System.arraycopy(USER_NAME.getBytes(), 0,publicCertIssueMSG,index,USER_NAME.getBytes().length);
		index += USER_NAME.getBytes().length;
		publicCertIssueMSG[index++]='(' ;
		
		System.arraycopy(E_USER_NAME.getBytes(), 0,publicCertIssueMSG,index,E_USER_NAME.length());
		index += E_USER_NAME.length();
		publicCertIssueMSG[index++]=')' ;
		
		//MSG102 : 주민번호
		//임시로 System Time을 이용해 Long 형의 int value 로 UserID 역할을 대신한다.
		Date date = new Date();
		long n = date.getTime();
		// Peels decimal digits off the millisecond time, lowest first, adding 48 to make ASCII; a
		// time ending in 123 gives IDNum[0], IDNum[1], IDNum[2] = '3', '2', '1'.
		for(int i=0; i<13; i++)
		{	
			IDNum[i] = (byte)(n%10+48) ;		
			n /=10;
		}
		
		publicCertIssueMSG[index++]='$' ;
		publicCertIssueMSG[index++]='0' ;
		publicCertIssueMSG[index++]='4' ;
		// After the fixed '04', the digit at IDNum[5], the sixth from the low end of the time, is
		// written as one character.
		publicCertIssueMSG[index++]=IDNum[5];
		
		byte [] tempUSRID = new byte[12];
		for(int i = 0; i<12 ; i++)
		{
			tempUSRID[i] = IDNum[i]; 			
		}
		
		System.arraycopy(tempUSRID, 0,publicCertIssueMSG,index,tempUSRID.length);
		index += USER_ID.length();
		publicCertIssueMSG[index++]='$' ;
		
		//MSG103
		System.arraycopy(IDNum, 0,publicCertIssueMSG,index,IDNum.length);
		index += IDNum.length;
		publicCertIssueMSG[index++]='$' ;
		publicCertIssueMSG[index++]='0' ;
		publicCertIssueMSG[index++]='4' ;
		publicCertIssueMSG[index++]='$' ;
		
		//MSG104
		System.arraycopy(EMAIL.getBytes(), 0,publicCertIssueMSG,index,EMAIL.length());
		index += EMAIL.length();
		publicCertIssueMSG[index++]='$' ;
		
		//MSG107
		System.arraycopy(CELLPHONE.getBytes(), 0,publicCertIssueMSG,index,CELLPHONE.length());
		index += CELLPHONE.length();
		publicCertIssueMSG[index++]='$' ;
		
		//MSG201
		System.arraycopy(FAX.getBytes(), 0,publicCertIssueMSG,index,FAX.length());
		index += FAX.length();
		publicCertIssueMSG[index++]='$' ;
		
		//MSG202
		System.arraycopy(ZIP_CODE.getBytes(), 0,publicCertIssueMSG,index,ZIP_CODE.length());
		index += ZIP_CODE.length();
		publicCertIssueMSG[index++]='$' ;
		
		//MSG203
		System.arraycopy(ADD.getBytes(), 0,publicCertIssueMSG,index,20); //ADRESS LENGTH ( MAX:20 )
		index += 20;
		publicCertIssueMSG[index++]='$' ;
		
		//MSG204
		System.arraycopy(PHONE.getBytes(), 0,publicCertIssueMSG,index,PHONE.length());
		index += PHONE.length();
		publicCertIssueMSG[index++]='$' ;
		
		//MSG205,206,E
		publicCertIssueMSG[index++]='$' ;
		publicCertIssueMSG[index++]='$' ;
		// index now sits on the last '$' without advancing, and the body size and copy below are
		// taken from it.
		publicCertIssueMSG[index]='$' ;

		//헤더 + 메시지 사이즈
		byte[] rtn = new byte[29+index];
		
		//헤더에 집어넣는 메시지 length -1 size
		tempVal = rtn.length - 1 ;
		// Writes tempVal as ASCII digits lowest first into mssLen, keeping four; 195 becomes
		// '5','9','1','0', and the reversed write below puts 0195 in bytes 0..3. The 250-byte
		// buffer keeps values below 10000, so no high digit is lost.
		for(int i=0; i<4; i++)
		{	
			mssLen[i] = (byte)(tempVal%10+48) ;		
			tempVal /=10;
		}
		
		rtn[0] = mssLen[3]; rtn[1] = mssLen[2]; rtn[2] = mssLen[1]; rtn[3] = mssLen[0]; //헤더1)MSG LENGTH + micro_sec(6byte)
		rtn[4] = '2'; rtn[5] = '0'; //헤더1)MSG LENGTH + micro_sec(6byte)
		//TTime   (context ID)
		TTime = dateParsing();
		// TTime fills bytes 6..19 and the fixed 0001 fills 20..23, so the body-length digits land
		// at 24..27 and the '$' at 28, which is where the 29-byte header size comes from.
		System.arraycopy(TTime.getBytes(),0,rtn,6,TTime.length());
		index = 6+ TTime.length();
		rtn[index++] = '0'; 
		rtn[index++] = '0';
		rtn[index++] = '0';
		rtn[index++] = '1';
		
		//메시지 본문 길이
		tempVal = rtn.length - 29;
		// Same digit conversion applied to the body size alone; 167 is written as 0167.
		for(int i=0; i<4; i++)
		{	
			mssLen[i] = (byte)(tempVal%10+48) ;		
			tempVal /=10;
		}
		
		rtn[index++] = mssLen[3]; rtn[index++] = mssLen[2]; rtn[index++] = mssLen[1]; rtn[index++] = mssLen[0]; //메시지 길이
		rtn[index++] = '$';
		// Copies the body starting right after the header's '$' at offset 29, filling rtn to its
		// end.
		System.arraycopy(publicCertIssueMSG, 0, rtn, index, rtn.length - 29);
		
		return rtn ;
	}
	//기준금 갱신 메시지
	public byte[] makeMSGUpdate() 
	{
		// Builds the same layout from the same constants as makeMSGIssue; only the USER_NAME copy
		// counts characters instead of encoded bytes, which gives the same bytes while the name is
		// single-byte.
		byte[] publicCertIssueMSG = new byte[250];  //헤더 + 메시지 사이즈
		byte[] mssLen = new byte[4];
		int tempVal =0;
		int index = 0;
		
		System.arraycopy(OPER_ID.getBytes(),0,publicCertIssueMSG,index,OPER_ID.length()); //업무명
		index += OPER_ID.length();
		publicCertIssueMSG[index++] = '$' ;
		
		CTime = dateParsing();
		
		System.arraycopy(CTime.getBytes(),0,publicCertIssueMSG,index,CTime.length());
		index += CTime.length();
		publicCertIssueMSG[index++]='$';
		publicCertIssueMSG[index++]='$';
		publicCertIssueMSG[index++]='1';
		publicCertIssueMSG[index++]='$';
		
		System.arraycopy(COMPANY.getBytes(), 0,publicCertIssueMSG,index,COMPANY.length()); //회사 명
		index += COMPANY.length();
		publicCertIssueMSG[index++]='$' ;
		
		//MSG101
		System.arraycopy(USER_NAME.getBytes(), 0,publicCertIssueMSG,index,USER_NAME.length());
		index += USER_NAME.length();
		publicCertIssueMSG[index++]='(' ;
		
		System.arraycopy(E_USER_NAME.getBytes(), 0,publicCertIssueMSG,index,E_USER_NAME.length());
		index += E_USER_NAME.length();
		publicCertIssueMSG[index++]=')' ;
		
		//MSG102 : 주민번호
		//임시로 System Time을 이용해 Long 형의 int value 로 UserID 역할을 대신한다.
		Date date = new Date();
		long n = date.getTime();
		for(int i=0; i<13; i++)
		{	
			IDNum[i] = (byte)(n%10+48) ;		
			n /=10;
		}
		
		publicCertIssueMSG[index++]='$' ;
		publicCertIssueMSG[index++]='0' ;
		publicCertIssueMSG[index++]='4' ;
		publicCertIssueMSG[index++]=IDNum[5];
		
		byte [] tempUSRID = new byte[12];
		for(int i = 0; i<12 ; i++)
		{
			tempUSRID[i] = IDNum[i]; 			
		}
		
		System.arraycopy(tempUSRID, 0,publicCertIssueMSG,index,tempUSRID.length);
		index += USER_ID.length();
		publicCertIssueMSG[index++]='$' ;
		
		//MSG103
		System.arraycopy(IDNum, 0,publicCertIssueMSG,index,IDNum.length);
		index += IDNum.length;
		publicCertIssueMSG[index++]='$' ;
		publicCertIssueMSG[index++]='0' ;
		publicCertIssueMSG[index++]='4' ;
		publicCertIssueMSG[index++]='$' ;
		
		//MSG104
		System.arraycopy(EMAIL.getBytes(), 0,publicCertIssueMSG,index,EMAIL.length());
		index += EMAIL.length();
		publicCertIssueMSG[index++]='$' ;
		
		//MSG107
		System.arraycopy(CELLPHONE.getBytes(), 0,publicCertIssueMSG,index,CELLPHONE.length());
		index += CELLPHONE.length();
		publicCertIssueMSG[index++]='$' ;
		
		//MSG201
		System.arraycopy(FAX.getBytes(), 0,publicCertIssueMSG,index,FAX.length());
		index += FAX.length();
		publicCertIssueMSG[index++]='$' ;
		
		//MSG202
		System.arraycopy(ZIP_CODE.getBytes(), 0,publicCertIssueMSG,index,ZIP_CODE.length());
		index += ZIP_CODE.length();
		publicCertIssueMSG[index++]='$' ;
		
		//MSG203
		System.arraycopy(ADD.getBytes(), 0,publicCertIssueMSG,index,20); //ADRESS LENGTH ( MAX:20 )
		index += 20;
		publicCertIssueMSG[index++]='$' ;
		
		//MSG204
		System.arraycopy(PHONE.getBytes(), 0,publicCertIssueMSG,index,PHONE.length());
		index += PHONE.length();
		publicCertIssueMSG[index++]='$' ;
		
		//MSG205,206,E
		publicCertIssueMSG[index++]='$' ;
		publicCertIssueMSG[index++]='$' ;
		publicCertIssueMSG[index]='$' ;

		//헤더 + 메시지 사이즈
		byte[] rtn = new byte[29+index];
		
		//헤더에 집어넣는 메시지 length -1 size
		tempVal = rtn.length - 1 ;
		for(int i=0; i<4; i++)
		{	
			mssLen[i] = (byte)(tempVal%10+48) ;		
			tempVal /=10;
		}
		
		rtn[0] = mssLen[3]; rtn[1] = mssLen[2]; rtn[2] = mssLen[1]; rtn[3] = mssLen[0]; //헤더1)MSG LENGTH + micro_sec(6byte)
		rtn[4] = '2'; rtn[5] = '0'; //헤더1)MSG LENGTH + micro_sec(6byte)
		//TTime   (context ID)
		TTime = dateParsing();
		System.arraycopy(TTime.getBytes(),0,rtn,6,TTime.length());
		index = 6+ TTime.length();
		rtn[index++] = '0'; 
		rtn[index++] = '0';
		rtn[index++] = '0';
		rtn[index++] = '1';
		
		//메시지 본문 길이
		tempVal = rtn.length - 29;
		for(int i=0; i<4; i++)
		{	
			mssLen[i] = (byte)(tempVal%10+48) ;		
			tempVal /=10;
		}
		
		rtn[index++] = mssLen[3]; rtn[index++] = mssLen[2]; rtn[index++] = mssLen[1]; rtn[index++] = mssLen[0]; //메시지 길이
		rtn[index++] = '$';
		System.arraycopy(publicCertIssueMSG, 0, rtn, index, rtn.length - 29);
		
		return rtn ;
	}

	//현재 시각을 yyyyMMddHHmmss 형식 문자열로 반환
	public String dateParsing(){
		// Reads the fields from a fresh Calendar in the default time zone; MONTH is zero-based,
		// hence the +1.
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);			      
		int iMonth = cal.get(Calendar.MONTH)+1;
		int day = cal.get(Calendar.DATE);	
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int mini = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		
		String Month;
		String Day;
		String Hour;
		String Mini;
		String Sec;
		
		// Each two-digit part gets a leading zero below 10, so month 3 becomes 03; the year is not
		// padded, so the result is 14 characters only for four-digit years, which the header
		// offsets rely on.
		if(iMonth<10) { Month = "0" + Integer.toString(iMonth);}
		else { Month = Integer.toString(iMonth); }
		
		if(day<10) { Day = "0" + Integer.toString(day); }
		else { Day = Integer.toString(day); }
		
		if(hour<10) { Hour = "0" + Integer.toString(hour); }
		else { Hour = Integer.toString(hour); }
		
		if(mini<10) { Mini = "0" + Integer.toString(mini); }
		else { Mini = Integer.toString(mini); }
		
		if(sec<10) { Sec = "0" + Integer.toString(sec); }
		else { Sec = Integer.toString(sec); }
		
		return Integer.toString(year) + Month + Day + Hour + Mini + Sec;
	}

	//공통 메시지 송/수신 메소드 
	public void sendRAmsg(byte[] msg, String hostName, int port) throws IOException, Exception
	{
		byte[] rcvHeader = new byte[4]; 

		// One connection per call; the finally block closes it whether the exchange or the parsing
		// throws.
		ksNet = new KSNet(hostName, port);
		try {
			ksNet.write(msg);
			// The reply starts with four ASCII digits giving the length of the rest, which sizes
			// rcvData.
			ksNet.readFully(rcvHeader);
			byte[] rcvData = new byte[headerLength(rcvHeader)];
			ksNet.readFully(rcvData);
			//전달된 rcvData를 문자열로 변환
			String s_rcvData = new String(rcvData);
			// Walks back over the last four '$': auth_code is the 19 characters after the
			// third-from-last and ref_num the 8 after the fourth-from-last. With too few '$',
			// lastIndexOf returns -1 and that field starts at offset 0.
			int lastPoIndex = s_rcvData.lastIndexOf('$');
			int lastPoIndex2 = s_rcvData.lastIndexOf('$',lastPoIndex-1);
			int lastPoIndex3 = s_rcvData.lastIndexOf('$',lastPoIndex2-1);
			auth_code = field(s_rcvData, lastPoIndex3+1, lastPoIndex3+20);
			int lastPoIndex4 = s_rcvData.lastIndexOf('$',lastPoIndex3-1);
			ref_num = field(s_rcvData, lastPoIndex4+1, lastPoIndex4+9);
		} finally {
			ksNet.close();
		}
	}

	//4자리 숫자 길이 헤더 해석
	private static int headerLength(byte[] header) throws IOException
	{
		int len = 0;
		// Parses the header as an unsigned decimal, so '0','0','4','2' gives 42; any non-digit,
		// including a space or sign, throws IOException, and four digits cap the result at 9999.
		for (int i = 0; i < header.length; i++)
		{
			if (header[i] < '0' || header[i] > '9')
				throw new IOException("invalid length header");
			len = len * 10 + (header[i] - '0');
		}
		return len;
	}

	//응답 문자열에서 필드 추출
	private static String field(String s, int begin, int end) throws IOException
	{
		// A negative start, a reversed range or an end past the string becomes IOException instead
		// of StringIndexOutOfBoundsException; end is exclusive.
		if (begin < 0 || end < begin || end > s.length())
			throw new IOException("malformed response");
		return s.substring(begin, end);
	}

	/*
	 * DESC: 결과 ref_num, auth_code는 getRefNum, getAuthCode로 조회
	 *       1)공인인증서 발급 
	 */
	public void raProcIssue(String hostName, int port) throws IOException, Exception 
	{ 
		// Each call builds a fresh message, renewing CTime, TTime and IDNum; run this or
		// raProcUpdateBill before reading the getters.
		sendRAmsg(makeMSGIssue(), hostName, port);
	}
	//2)기준금 갱신 
	public void raProcUpdateBill(String hostName, int port) throws IOException, Exception 
	{ 
		sendRAmsg(makeMSGUpdate(), hostName, port);
	}

	//REF_NUM 추출 필요시 
	public String getRefNum() {
		// Null until a reply is parsed; otherwise the 8-character field from the latest reply
		// whose ref_num range passed the check.
		return ref_num;	
	}
	//AUTH_CODE 추출 필요시
	public String getAuthCode() {
		// Null until a reply is parsed; otherwise the 19-character field from the latest reply
		// whose auth_code range passed the check.
		return auth_code;
	}
}
