/*
 * Turns ksoap2 SOAP responses into the app's model objects: login department rows, departments,
 * doctors, patients, consent categories, consent forms, consent images, inspection departments and
 * a single patient record. Every method takes a response whose child properties are row objects. A
 * null response, or one holding a single null property, is treated as having no rows. Each row's
 * named fields are read as trimmed text, and all methods except the inspection one replace the
 * ConfigConstants.RETURN_NULL marker with an empty string. The methods share no state, so calls
 * can be made in any order and from any caller.
 */
package consent.dcmc.co.kr.httpTask;

import consent.dcmc.co.kr.model.ConsentCategoryList;
import consent.dcmc.co.kr.model.ConsentImageList;
import consent.dcmc.co.kr.model.ConsentList;
import consent.dcmc.co.kr.model.DeptList;
import consent.dcmc.co.kr.model.DoctorList;
import consent.dcmc.co.kr.model.InspectionList;
import consent.dcmc.co.kr.model.PatientInfo;
import consent.dcmc.co.kr.model.PatientList;
import consent.dcmc.co.kr.model.UserLoginDeptList;
import consent.dcmc.co.kr.util.ConfigConstants;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * ksoap로 요청한 데이터를 모델에 셋해준다.
 */

public class ParseData {
    private static final String TAG = "ParseData";

    /**
     * 로그인 성공시 유저의 권한 및 부서정보 가져오기
     */
    public static ArrayList<UserLoginDeptList> userLoginDeptList(SoapObject results) {
        // The list is created before any checks, so callers always get a list back and never null;
        // with no rows it is simply empty.
        ArrayList<UserLoginDeptList> deptList = new ArrayList<>();

        // Starting at zero means a null response skips the loop entirely instead of throwing on
        // getPropertyCount.
        int valueCount = 0;

        if(results != null) {
            valueCount = results.getPropertyCount();
            // Without this reset the loop would take the null property as a row and throw a
            // NullPointerException on its first getProperty call, rather than returning an empty
            // list.
            if (valueCount == 1 && results.getProperty(0)==null) {  // 결과 1로 나왔지만 실제 내용이 없음
                valueCount = 0;
            }
        }
        if (valueCount != 0) {
            for (int i = 0; i < valueCount; i++) {

                // Each child property must be a SoapObject row; a plain primitive child here would
                // make the cast throw ClassCastException.
                SoapObject result = (SoapObject) results.getProperty(i);
                // Fields are read by name and turned into text with toString, so a field whose
                // value is null throws a NullPointerException here. Trimming first means padded
                // values such as " 1001 " reach the model as "1001".
                String prop1 = result.getProperty("dutPlceCd").toString().trim();
                String prop2 = result.getProperty("deptHngNm").toString().trim();
                String prop3 = result.getProperty("jobKindCd").toString().trim();
                String prop4 = result.getProperty("sortNo").toString().trim();
                String prop5 = result.getProperty("indexPage").toString().trim();
                String prop6 = result.getProperty("userId").toString().trim();
                String prop7 = result.getProperty("userName").toString().trim();
                String prop8 = result.getProperty("supportDeptCd").toString().trim();

                // The server sends its null marker as text, so each field is compared against
                // ConfigConstants.RETURN_NULL after trimming and replaced with an empty string.
                // For example, if deptHngNm arrives as the marker, the model stores "". The eight
                // checks below apply the same rule to each field in turn.
                if (prop1.equals(ConfigConstants.RETURN_NULL)) {
                    prop1 = "";
                }
                if (prop2.equals(ConfigConstants.RETURN_NULL)) {
                    prop2 = "";
                }
                if (prop3.equals(ConfigConstants.RETURN_NULL)) {
                    prop3 = "";
                }
                if (prop4.equals(ConfigConstants.RETURN_NULL)) {
                    prop4 = "";
                }
                if (prop5.equals(ConfigConstants.RETURN_NULL)) {
                    prop5 = "";
                }
                if (prop6.equals(ConfigConstants.RETURN_NULL)) {
                    prop6 = "";
                }
                if (prop7.equals(ConfigConstants.RETURN_NULL)) {
                    prop7 = "";
                }
                if (prop8.equals(ConfigConstants.RETURN_NULL)) {
                    prop8 = "";
                }

                // The constructor is positional, so prop1 to prop8 must stay in this order:
                // dutPlceCd, deptHngNm, jobKindCd, sortNo, indexPage, userId, userName,
                // supportDeptCd. Reordering the reads above would quietly swap fields in the
                // model.
                deptList.add(new UserLoginDeptList(prop1, prop2, prop3, prop4, prop5, prop6, prop7, prop8));
            }
        }

        return deptList;
    }

    /**
     * 의뢰판별 메뉴 부서목록 표시
     */
    public static ArrayList<DeptList> getDeptList(SoapObject results) {
        // Uses the same empty-response rules as the login list and reads only two fields per row,
        // the department code and the department name.
        ArrayList<DeptList> deptList = new ArrayList<>();

        int valueCount = 0;

        if(results != null) {
            valueCount = results.getPropertyCount();
            // Same guard as in userLoginDeptList: a lone null property counts as an empty result.
            if (valueCount == 1 && results.getProperty(0)==null) {  // 결과 1로 나왔지만 실제 내용이 없음
                valueCount = 0;
            }
        }
        if (valueCount != 0) {
            for (int i = 0; i < valueCount; i++) {
                SoapObject result = (SoapObject) results.getProperty(i);
                String prop1 = result.getProperty("deptCd").toString().trim();
                String prop2 = result.getProperty("deptNm").toString().trim();

                // Both fields go through the marker-to-empty rule, so a department with no name
                // still becomes a row, with an empty name.
                if (prop1.equals(ConfigConstants.RETURN_NULL)) {
                    prop1 = "";
                }
                if (prop2.equals(ConfigConstants.RETURN_NULL)) {
                    prop2 = "";
                }

                // The argument order is code first, then name, matching the order of the reads
                // above.
                deptList.add(new DeptList(prop1, prop2));
            }
        }

        return deptList;
    }

    /**
     * 의뢰판별 메뉴 선택한 부서의 의사목록 표시
     */
    public static ArrayList<DoctorList> getDoctorList(SoapObject results) {
        // Rows carry a doctor id, name and drKind value. The list keeps the server's row order,
        // because rows are appended in index order.
        ArrayList<DoctorList> doctorList = new ArrayList<>();

        int valueCount = 0;

        if(results != null) {
            valueCount = results.getPropertyCount();
            // Treats a single null property as no doctors, so the caller gets an empty list
            // instead of an exception.
            if (valueCount == 1 && results.getProperty(0)==null) {  // 결과 1로 나왔지만 실제 내용이 없음
                valueCount = 0;
            }
        }
        if (valueCount != 0) {
            for (int i = 0; i < valueCount; i++) {
                SoapObject result = (SoapObject) results.getProperty(i);
                String prop1 = result.getProperty("doctorId").toString().trim();
                String prop2 = result.getProperty("doctorNm").toString().trim();
                String prop3 = result.getProperty("drKind").toString().trim();

                // Each of the three fields is cleaned separately, so one marker field does not
                // blank the others in the same row.
                if (prop1.equals(ConfigConstants.RETURN_NULL)) {
                    prop1 = "";
                }
                if (prop2.equals(ConfigConstants.RETURN_NULL)) {
                    prop2 = "";
                }
                if (prop3.equals(ConfigConstants.RETURN_NULL)) {
                    prop3 = "";
                }

                // Positional constructor: doctorId, doctorNm, drKind.
                doctorList.add(new DoctorList(prop1, prop2, prop3));
            }
        }

        return doctorList;
    }

    /**
     * 의뢰판별 메뉴 환자검색 및 우측 리스트 검색
     */
    public static ArrayList<PatientList> getPatientList(SoapObject results) {
        // This is the widest list parser, with sixteen fields per row. Every field must be present
        // and non-null in each row, or the toString calls below throw.
        ArrayList<PatientList> patientList = new ArrayList<>();

        int valueCount = 0;

        if(results != null) {
            valueCount = results.getPropertyCount();
            // Same empty-result guard as the other list parsers.
            if (valueCount == 1 && results.getProperty(0)==null) {  // 결과 1로 나왔지만 실제 내용이 없음
                valueCount = 0;
            }
        }
        if (valueCount != 0) {
            for (int i = 0; i < valueCount; i++) {
                SoapObject result = (SoapObject) results.getProperty(i);
                // The reads go in constructor order. The fields run from pid and inDd through the
                // emergency-order department fields (erOrdDeptNm, erMedispclNm, erOrdDeptCd) to
                // ordTm, opRoomNm and opRsrvNo.
                String prop1 = result.getProperty("pid").toString().trim();
                String prop2 = result.getProperty("inDd").toString().trim();
                String prop3 = result.getProperty("cretNo").toString().trim();
                String prop4 = result.getProperty("hngNm").toString().trim();
                String prop5 = result.getProperty("ordDeptCd").toString().trim();
                String prop6 = result.getProperty("sa").toString().trim();
                String prop7 = result.getProperty("deptNm").toString().trim();
                String prop8 = result.getProperty("doctorNm").toString().trim();
                String prop9 = result.getProperty("roomCd").toString().trim();
                String prop10 = result.getProperty("ordType").toString().trim();
                String prop11 = result.getProperty("erOrdDeptNm").toString().trim();
                String prop12 = result.getProperty("erMedispclNm").toString().trim();
                String prop13 = result.getProperty("erOrdDeptCd").toString().trim();
                String prop14 = result.getProperty("ordTm").toString().trim();
                String prop15 = result.getProperty("opRoomNm").toString().trim();
                String prop16 = result.getProperty("opRsrvNo").toString().trim();

                // Sixteen separate marker checks follow, one for each field. Each turns only the
                // matching marker into "" and leaves all other values as trimmed.
                if (prop1.equals(ConfigConstants.RETURN_NULL)) {
                    prop1 = "";
                }
                if (prop2.equals(ConfigConstants.RETURN_NULL)) {
                    prop2 = "";
                }
                if (prop3.equals(ConfigConstants.RETURN_NULL)) {
                    prop3 = "";
                }
                if (prop4.equals(ConfigConstants.RETURN_NULL)) {
                    prop4 = "";
                }
                if (prop5.equals(ConfigConstants.RETURN_NULL)) {
                    prop5 = "";
                }
                if (prop6.equals(ConfigConstants.RETURN_NULL)) {
                    prop6 = "";
                }
                if (prop7.equals(ConfigConstants.RETURN_NULL)) {
                    prop7 = "";
                }
                if (prop8.equals(ConfigConstants.RETURN_NULL)) {
                    prop8 = "";
                }
                if (prop9.equals(ConfigConstants.RETURN_NULL)) {
                    prop9 = "";
                }
                if (prop10.equals(ConfigConstants.RETURN_NULL)) {
                    prop10 = "";
                }
                if (prop11.equals(ConfigConstants.RETURN_NULL)) {
                    prop11 = "";
                }
                if (prop12.equals(ConfigConstants.RETURN_NULL)) {
                    prop12 = "";
                }
                if (prop13.equals(ConfigConstants.RETURN_NULL)) {
                    prop13 = "";
                }
                if (prop14.equals(ConfigConstants.RETURN_NULL)) {
                    prop14 = "";
                }
                if (prop15.equals(ConfigConstants.RETURN_NULL)) {
                    prop15 = "";
                }
                if (prop16.equals(ConfigConstants.RETURN_NULL)) {
                    prop16 = "";
                }

                // The argument order must match prop1 to prop16 exactly. For example, passing
                // prop13 and prop11 in swapped places would store the department code as the
                // department name.
                patientList.add(new PatientList(prop1, prop2, prop3, prop4, prop5, prop6, prop7, prop8, prop9, prop10, prop11, prop12, prop13, prop14, prop15, prop16));
            }
        }

        return patientList;
    }

    /**
     * 우측 촬영대상 타이틀 및 하단 버튼
     */
    public static ArrayList<ConsentCategoryList> getConsentCategory(SoapObject results) {
        // Each row gives a category id, a category code, a parent category id and a name. The
        // parent id is kept as plain text and not resolved into a tree here.
        ArrayList<ConsentCategoryList> consentCategoryList = new ArrayList<>();

        int valueCount = 0;

        if(results != null) {
            valueCount = results.getPropertyCount();
            // A lone null child means no categories, and the returned list is empty.
            if (valueCount == 1 && results.getProperty(0)==null) {  // 결과 1로 나왔지만 실제 내용이 없음
                valueCount = 0;
            }
        }
        if (valueCount != 0) {
            for (int i = 0; i < valueCount; i++) {
                SoapObject result = (SoapObject) results.getProperty(i);
                String prop1 = result.getProperty("categoryId").toString().trim();
                String prop2 = result.getProperty("categoryCode").toString().trim();
                String prop3 = result.getProperty("parentCategoryId").toString().trim();
                String prop4 = result.getProperty("categoryName").toString().trim();

                // A top-level category whose parentCategoryId arrives as the marker ends up with
                // an empty parent id string.
                if (prop1.equals(ConfigConstants.RETURN_NULL)) {
                    prop1 = "";
                }
                if (prop2.equals(ConfigConstants.RETURN_NULL)) {
                    prop2 = "";
                }
                if (prop3.equals(ConfigConstants.RETURN_NULL)) {
                    prop3 = "";
                }
                if (prop4.equals(ConfigConstants.RETURN_NULL)) {
                    prop4 = "";
                }

                // Positional arguments: categoryId, categoryCode, parentCategoryId, categoryName.
                consentCategoryList.add(new ConsentCategoryList(prop1, prop2, prop3, prop4));
            }
        }

        return consentCategoryList;
    }

    /**
     * 우측 리스트
     */
    public static ArrayList<ConsentList> getConsentList(SoapObject results) {
        // Parses the consent form rows, twelve fields each. The only value that gets extra
        // handling is the department English name, which is uppercased.
        ArrayList<ConsentList> consentList = new ArrayList<>();

        int valueCount = 0;

        if(results != null) {
            valueCount = results.getPropertyCount();
            // Same empty-result guard: a lone null child gives an empty list.
            if (valueCount == 1 && results.getProperty(0)==null) {  // 결과 1로 나왔지만 실제 내용이 없음
                valueCount = 0;
            }
        }
        if (valueCount != 0) {
            for (int i = 0; i < valueCount; i++) {
                SoapObject result = (SoapObject) results.getProperty(i);
                // printCnt and idx stay as text. Nothing here parses them into numbers, so a
                // non-numeric value passes through unchanged.
                String prop1 = result.getProperty("idx").toString().trim();
                String prop2 = result.getProperty("formId").toString().trim();
                String prop3 = result.getProperty("formCode").toString().trim();
                String prop4 = result.getProperty("formName").toString().trim();
                String prop5 = result.getProperty("formPrntNm").toString().trim();
                String prop6 = result.getProperty("printCnt").toString().trim();
                String prop7 = result.getProperty("pid").toString().trim();
                String prop8 = result.getProperty("deptEngName").toString().trim();
                String prop9 = result.getProperty("consentMstRid").toString().trim();
                String prop10 = result.getProperty("ocrTag").toString().trim();
                String prop11 = result.getProperty("consentState").toString().trim();
                String prop12 = result.getProperty("patientName").toString().trim();

                // The marker is removed before uppercasing below, so a marker becomes "" and does
                // not turn into an uppercased copy of the marker.
                if (prop1.equals(ConfigConstants.RETURN_NULL)) {
                    prop1 = "";
                }
                if (prop2.equals(ConfigConstants.RETURN_NULL)) {
                    prop2 = "";
                }
                if (prop3.equals(ConfigConstants.RETURN_NULL)) {
                    prop3 = "";
                }
                if (prop4.equals(ConfigConstants.RETURN_NULL)) {
                    prop4 = "";
                }
                if (prop5.equals(ConfigConstants.RETURN_NULL)) {
                    prop5 = "";
                }
                if (prop6.equals(ConfigConstants.RETURN_NULL)) {
                    prop6 = "";
                }
                if (prop7.equals(ConfigConstants.RETURN_NULL)) {
                    prop7 = "";
                }
                if (prop8.equals(ConfigConstants.RETURN_NULL)) {
                    prop8 = "";
                }
                if (prop9.equals(ConfigConstants.RETURN_NULL)) {
                    prop9 = "";
                }
                if (prop10.equals(ConfigConstants.RETURN_NULL)) {
                    prop10 = "";
                }
                if (prop11.equals(ConfigConstants.RETURN_NULL)) {
                    prop11 = "";
                }
                if (prop12.equals(ConfigConstants.RETURN_NULL)) {
                    prop12 = "";
                }

                // Only prop8 (deptEngName) is uppercased, for example "ortho" becomes "ORTHO".
                // toUpperCase with no argument uses the default locale, and an empty string stays
                // empty.
                consentList.add(new ConsentList(prop1, prop2, prop3, prop4, prop5, prop6, prop7, prop8.toUpperCase(), prop9, prop10, prop11, prop12));
            }
        }

        return consentList;
    }

    /**
     * 좌측 환자정보 셋
     */
    public static PatientInfo getPatientInfo(SoapObject results) {
        // A single PatientInfo is created up front and returned even when there are no rows. In
        // that case its fields are whatever the no-argument constructor leaves.
        PatientInfo patientInfo = new PatientInfo();

        int valueCount = 0;

        if(results != null) {
            valueCount = results.getPropertyCount();
            // With no rows, no setter below runs, and the caller receives the untouched
            // PatientInfo.
            if (valueCount == 1 && results.getProperty(0)==null) {  // 결과 1로 나왔지만 실제 내용이 없음
                valueCount = 0;
            }
        }
        if (valueCount != 0) {
            // Every pass of the loop overwrites all 29 setters, so with several rows the result
            // holds only the last row. For example, rows with pid A and then pid B return a record
            // with pid B.
            for (int i = 0; i < valueCount; i++) {
                SoapObject result = (SoapObject) results.getProperty(i);
                // Twenty-nine fields are read per row, covering identity, contact details,
                // admission, department, operation, doctor and anesthesia data. All of them must
                // be present and non-null, or toString throws.
                String prop1 = result.getProperty("ordDeptCd").toString().trim();
                String prop2 = result.getProperty("pid").toString().trim();
                String prop3 = result.getProperty("cretNo").toString().trim();
                String prop4 = result.getProperty("sa").toString().trim();
                String prop5 = result.getProperty("patientName").toString().trim();
                String prop6 = result.getProperty("juminNo").toString().trim();
                String prop7 = result.getProperty("patientAddr").toString().trim();
                String prop8 = result.getProperty("patientMobileNo").toString().trim();
                String prop9 = result.getProperty("patientTelNo").toString().trim();
                String prop10 = result.getProperty("ward").toString().trim();
                String prop11 = result.getProperty("roomCd").toString().trim();
                String prop12 = result.getProperty("inDd").toString().trim();
                String prop13 = result.getProperty("dSchDd").toString().trim();
                String prop14 = result.getProperty("ordType").toString().trim();
                String prop15 = result.getProperty("deptEngNm").toString().trim();
                String prop16 = result.getProperty("deptNm").toString().trim();
                String prop17 = result.getProperty("opDeptCd").toString().trim();
                String prop18 = result.getProperty("opDeptNm").toString().trim();
                String prop19 = result.getProperty("opDoctorNm").toString().trim();
                String prop20 = result.getProperty("opDoctorId").toString().trim();
                String prop21 = result.getProperty("diagHngNm").toString().trim();
                String prop22 = result.getProperty("mainDrId").toString().trim();
                String prop23 = result.getProperty("mainDrNm").toString().trim();
                String prop24 = result.getProperty("opCnFmDd").toString().trim();
                String prop25 = result.getProperty("opNm").toString().trim();
                String prop26 = result.getProperty("anstDrNm").toString().trim();
                String prop27 = result.getProperty("anstDeptNm").toString().trim();
                String prop28 = result.getProperty("opRsrvNo").toString().trim();
                String prop29 = result.getProperty("patientAlert").toString().trim();

                // Each field gets the same marker-to-empty rule. Empty strings, not null, are what
                // the setters receive for missing values.
                if (prop1.equals(ConfigConstants.RETURN_NULL)) {
                    prop1 = "";
                }
                if (prop2.equals(ConfigConstants.RETURN_NULL)) {
                    prop2 = "";
                }
                if (prop3.equals(ConfigConstants.RETURN_NULL)) {
                    prop3 = "";
                }
                if (prop4.equals(ConfigConstants.RETURN_NULL)) {
                    prop4 = "";
                }
                if (prop5.equals(ConfigConstants.RETURN_NULL)) {
                    prop5 = "";
                }
                if (prop6.equals(ConfigConstants.RETURN_NULL)) {
                    prop6 = "";
                }
                if (prop7.equals(ConfigConstants.RETURN_NULL)) {
                    prop7 = "";
                }
                if (prop8.equals(ConfigConstants.RETURN_NULL)) {
                    prop8 = "";
                }
                if (prop9.equals(ConfigConstants.RETURN_NULL)) {
                    prop9 = "";
                }
                if (prop10.equals(ConfigConstants.RETURN_NULL)) {
                    prop10 = "";
                }
                if (prop11.equals(ConfigConstants.RETURN_NULL)) {
                    prop11 = "";
                }
                if (prop12.equals(ConfigConstants.RETURN_NULL)) {
                    prop12 = "";
                }
                if (prop13.equals(ConfigConstants.RETURN_NULL)) {
                    prop13 = "";
                }
                if (prop14.equals(ConfigConstants.RETURN_NULL)) {
                    prop14 = "";
                }
                if (prop15.equals(ConfigConstants.RETURN_NULL)) {
                    prop15 = "";
                }
                if (prop16.equals(ConfigConstants.RETURN_NULL)) {
                    prop16 = "";
                }
                if (prop17.equals(ConfigConstants.RETURN_NULL)) {
                    prop17 = "";
                }
                if (prop18.equals(ConfigConstants.RETURN_NULL)) {
                    prop18 = "";
                }
                if (prop19.equals(ConfigConstants.RETURN_NULL)) {
                    prop19 = "";
                }
                if (prop20.equals(ConfigConstants.RETURN_NULL)) {
                    prop20 = "";
                }
                if (prop21.equals(ConfigConstants.RETURN_NULL)) {
                    prop21 = "";
                }
                if (prop22.equals(ConfigConstants.RETURN_NULL)) {
                    prop22 = "";
                }
                if (prop23.equals(ConfigConstants.RETURN_NULL)) {
                    prop23 = "";
                }
                if (prop24.equals(ConfigConstants.RETURN_NULL)) {
                    prop24 = "";
                }
                if (prop25.equals(ConfigConstants.RETURN_NULL)) {
                    prop25 = "";
                }
                if (prop26.equals(ConfigConstants.RETURN_NULL)) {
                    prop26 = "";
                }
                if (prop27.equals(ConfigConstants.RETURN_NULL)) {
                    prop27 = "";
                }
                if (prop28.equals(ConfigConstants.RETURN_NULL)) {
                    prop28 = "";
                }
                if (prop29.equals(ConfigConstants.RETURN_NULL)) {
                    prop29 = "";
                }

                // Setters are called in the order of the reads, and each propN maps to exactly one
                // setter. Keep the read and the set together when adding a field.
                patientInfo.setOrdDeptCd(prop1);
                patientInfo.setPid(prop2);
                patientInfo.setCretNo(prop3);
                patientInfo.setSa(prop4);
                patientInfo.setPatientName(prop5);
                patientInfo.setJuminNo(prop6);
                patientInfo.setPatientAddr(prop7);
                patientInfo.setPatientMobileNo(prop8);
                patientInfo.setPatientTelNo(prop9);
                patientInfo.setWard(prop10);
                patientInfo.setRoomCd(prop11);
                patientInfo.setInDd(prop12);
                // This setter name starts with a lowercase d after "set", matching the dSchDd
                // field read above.
                patientInfo.setdSchDd(prop13);
                patientInfo.setOrdType(prop14);
                patientInfo.setDeptEngNm(prop15);
                patientInfo.setDeptNm(prop16);
                patientInfo.setOpDeptCd(prop17);
                patientInfo.setOpDeptNm(prop18);
                patientInfo.setOpDoctorNm(prop19);
                patientInfo.setOpDoctorId(prop20);
                patientInfo.setDiagHngNm(prop21);
                patientInfo.setMainDrId(prop22);
                patientInfo.setMainDrNm(prop23);
                patientInfo.setOpCnFmDd(prop24);
                patientInfo.setOpNm(prop25);
                patientInfo.setAnstDrNm(prop26);
                patientInfo.setAnstDeptNm(prop27);
                patientInfo.setOpRsrvNo(prop28);
                patientInfo.setPatientAlert(prop29);
            }
        }

        return patientInfo;
    }

    /**
     * 우측 리스트에서 선택하여 보기 누르면 이미지 가져옴
     */
    public static ArrayList<ConsentImageList> getConsentImageList(SoapObject results) {
        // Each row yields an image path and a file name. The two are stored separately, and any
        // joining into a full location is left to the caller.
        ArrayList<ConsentImageList> consentImageList = new ArrayList<>();

        int valueCount = 0;

        if(results != null) {
            valueCount = results.getPropertyCount();
            // Same empty-result guard as the other parsers.
            if (valueCount == 1 && results.getProperty(0)==null) {  // 결과 1로 나왔지만 실제 내용이 없음
                valueCount = 0;
            }
        }
        if (valueCount != 0) {
            // The bound is read again from the response, not from valueCount. The loop only runs
            // when valueCount was not reset, and then the two values are equal, so the same rows
            // are visited.
            for (int i = 0; i < results.getPropertyCount(); i++) {
                SoapObject result = (SoapObject) results.getProperty(i);
                String prop1 = result.getProperty("imagePath").toString().trim();
                String prop2 = result.getProperty("imageFilename").toString().trim();

                // Both the path and the file name get the marker rule, so either one can be an
                // empty string in the model.
                if (prop1.equals(ConfigConstants.RETURN_NULL)) {
                    prop1 = "";
                }
                if (prop2.equals(ConfigConstants.RETURN_NULL)) {
                    prop2 = "";
                }

                // Positional arguments: imagePath, then imageFilename.
                consentImageList.add(new ConsentImageList(prop1, prop2));
            }
        }

        return consentImageList;
    }

    /**
     * 검사 지원부서 목록
     */
    public static ArrayList<InspectionList> getInpsectionList(SoapObject results) {
        // Reads baseCd, supportDeptCd and supportDeptNm per row, using the same empty-response
        // handling as the other parsers.
        ArrayList<InspectionList> deptList = new ArrayList<>();

        int valueCount = 0;

        if(results != null) {
            valueCount = results.getPropertyCount();
            // A lone null child again means the list comes back empty.
            if (valueCount == 1 && results.getProperty(0)==null) {  // 결과 1로 나왔지만 실제 내용이 없음
                valueCount = 0;
            }
        }
        if (valueCount != 0) {
            for (int i = 0; i < valueCount; i++) {
                SoapObject result = (SoapObject) results.getProperty(i);
                // Unlike the other parsers, these three values get no RETURN_NULL check, so a
                // marker string reaches InspectionList as it arrived, only trimmed.
                String prop1 = result.getProperty("baseCd").toString().trim();
                String prop2 = result.getProperty("supportDeptCd").toString().trim();
                String prop3 = result.getProperty("supportDeptNm").toString().trim();

                // Positional arguments: baseCd, supportDeptCd, supportDeptNm, in the order they
                // are read.
                deptList.add(new InspectionList(prop1, prop2, prop3));
            }
        }

        return deptList;
    }
}
