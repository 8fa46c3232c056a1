/*
 * Feeds ParseData hand-built SOAP replies and checks its list getters. They trim values and turn
 * an empty element into an empty string. They upper-case the consent department name and give an
 * empty list for an empty or null reply. They throw when a row lacks a field they read.
 */
package consent.dcmc.co.kr.httpTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.robolectric.RobolectricTestRunner;

import consent.dcmc.co.kr.model.ConsentList;
import consent.dcmc.co.kr.model.DeptList;

/** ParseData over replies shaped as the SOAP transport gives them. */
@RunWith(RobolectricTestRunner.class)
public class ParseDataTest {
    /**
     * Builds one row from key/value pairs, so kv needs an even length or kv[i + 1] throws. A null
     * value becomes a nested empty SoapObject. Any other value is padded with a space on each
     * side, so trimming is tested.
     */
    private static SoapObject row(String... kv) {
        SoapObject row = new SoapObject("http://tempuri.org/", "anyType");
        for (int i = 0; i < kv.length; i += 2) {
            row.addProperty(kv[i], kv[i + 1] == null ? new SoapObject("http://tempuri.org/", "anyType")
                    : new SoapPrimitive("http://tempuri.org/", kv[i], " " + kv[i + 1] + " "));
        }
        return row;
    }

    @Test
    public void rowsAreTrimmedEmptyFieldsBecomeEmptyAndAnEmptyReplyGivesNoRows() {
        SoapObject reply = new SoapObject("http://tempuri.org/", "anyType");
        reply.addProperty("row", row("deptCd", "GS", "deptNm", null));
        DeptList dept = ParseData.getDeptList(reply).get(0);
        assertEquals("GS", dept.getDeptCd());
        assertEquals("", dept.getDeptNm());

        SoapObject consents = new SoapObject("http://tempuri.org/", "anyType");
        consents.addProperty("row", row("idx", "1", "formId", "101", "formCode", "F-1", "formName", "수술 동의서",
                "formPrntNm", "수술", "printCnt", "1", "pid", "10000001", "deptEngName", "gs", "consentMstRid", "9001",
                "ocrTag", null, "consentState", "임시저장", "patientName", "홍길동"));
        ConsentList consent = ParseData.getConsentList(consents).get(0);
        // "gs" was sent padded, so this field is both trimmed and upper-cased.
        assertEquals("GS", consent.getDeptEngName());
        assertEquals("9001", consent.getConsentMstRid());

        SoapObject patients = new SoapObject("http://tempuri.org/", "anyType");
        patients.addProperty("row", row("pid", "10000001", "inDd", "20261201", "cretNo", "1", "hngNm", "홍길동",
                "ordDeptCd", "GS", "sa", "M/40", "deptNm", "일반외과", "doctorNm", "김외과", "roomCd", "501", "ordType", "I",
                "erOrdDeptNm", null, "erMedispclNm", null, "erOrdDeptCd", null, "ordTm", null, "opRoomNm", null, "opRsrvNo", null));
        assertEquals("", ParseData.getPatientList(patients).get(0).getOpRoomNm());

        // A reply whose only property is null, and below it a null reply, must each give an empty
        // list rather than throw.
        SoapObject empty = new SoapObject();
        empty.addProperty("GetDeptList", null);
        assertTrue(ParseData.getDeptList(empty).isEmpty());
        assertTrue(ParseData.getDeptList(null).isEmpty());
    }

    @Test
    public void aRowWithoutAFieldTheParserReadsIsRefused() {
        SoapObject reply = new SoapObject("http://tempuri.org/", "anyType");
        reply.addProperty("row", row("deptCd", "GS"));
        try {
            ParseData.getDeptList(reply);
            fail();
        } catch (RuntimeException expected) {
            // The failure must name the field the row lacks, since the row carries deptCd only.
            assertTrue(expected.getMessage().contains("deptNm"));
        }
    }
}
