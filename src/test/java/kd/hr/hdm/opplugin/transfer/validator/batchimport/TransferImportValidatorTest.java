/*
 * Runs the two transfer import validators against one fixed set of stored records and checks what
 * they write into each row's entryentity and into the import log. In the data, position 1001
 * carries job 2001 and scms 301/401/501, and position 1002 carries no job. Job 2002's range gives
 * grade scm 402 and level scm 502. Grade 7 and level 3 each have one candidate scm, while grade 8
 * and level 4 have two.
 */
package kd.hr.hdm.opplugin.transfer.validator.batchimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.hr.hdm.example.TransferImportExample;
import kd.hr.impt.common.dto.ImportLog;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;

/** Org 100 has the evaluation job controlled; org 200 has no setting, so it is not controlled. */
public class TransferImportValidatorTest {
    /**
     * bsed and bsled are given as strings; store turns them into Dates for the in-force filters.
     */
    private static final String IN_FORCE = "bsed:'2020-01-01',bsled:'9999-12-31',";
    private static final String RECORDS = "{hdm_appconfig:[{org:100,evaluationjobctrl:true}],"
            + "hbpm_position:[{boid:1001," + IN_FORCE + "job:{boid:2001,number:'J2001'},"
            + "jobscm:{id:301},jobgradescm:{id:401},joblevelscm:{id:501}},{boid:1002," + IN_FORCE + "},"
            + "{boid:1001,bsed:'2010-01-01',bsled:'2019-12-31',job:{boid:2002}}],"
            + "hbjm_job:[{boid:2001," + IN_FORCE + "createorg:100,jobseqhrid:11,jobfamilyhrid:12,jobclasshrid:13,"
            + "jobscms:[{fbasedataid:{id:301}}]},{boid:2002," + IN_FORCE + "}],"
            + "hbjm_jobclass:[{id:13,fullname:'Tech_Dev'}],"
            + "hbjm_jobrange:[{job:2002,jobgradescm:{id:402},joblevelscm:{id:502}}],"
            + "hbjm_gradescm:[{jobgrade:7,scm:401},{jobgrade:8,scm:401},{jobgrade:8,scm:402}],"
            + "hbjm_levelscm:[{joblevel:3,scm:501},{joblevel:4,scm:501},{joblevel:4,scm:502}],"
            + "hrcs_odc_field_perm:[{entitynum:'hdm_transferapply',positionfieldname:'aposition',jobfieldname:'ajob'}],"
            + "hrcs_userperm:[{user:9,field:'aposition',value:1001}]}";

    /**
     * JUnit makes a new instance for each test, so each test starts with an empty log shared by
     * all of its rows.
     */
    private final ImportLog importLog = new ImportLog();

    /**
     * RECORDS is stored again on every call, so each test sees the same data. Rows are numbered
     * from 1 in the order passed, and the returned objects are the ones the validator wrote into.
     */
    private List<JSONObject> validate(BatchTransferImportBaseValidator validator, String... rows) {
        TransferImportExample.store(JSON.parseObject(RECORDS));
        List<EntryImptBillData> entry = TransferImportExample.toRows(JSON.parseArray("[" + String.join(",", rows) + "]"));
        validator.validate(entry, importLog);
        return entry.stream().map(row -> row.getData().getJSONObject("entryentity")).collect(Collectors.toList());
    }

    /**
     * Throws NullPointerException when the key is absent, so absent fields are checked with get
     * and assertNull instead.
     */
    private static long id(JSONObject row, String key) {
        return row.getJSONObject(key).getLongValue("id");
    }

    @Test
    public void fillsTargetJobDataFromPositionInForce() {
        // Position 1001 has two stored versions. The expected values come from the in-force one
        // carrying job 2001 (createorg 100, sequence 11, family 12, class 13 named Tech_Dev, job
        // scm 301), not from the older one carrying 2002.
        JSONObject row = validate(new InitJobAndGradleLevelValueValidator(100),
                "{aorg:{id:100},aposition:{id:1001,boid:1001}}").get(0);
        assertEquals(2001L, row.getJSONObject("ajob").getLongValue("boid"));
        assertEquals(2001L, row.getJSONObject("ba_po_job").getLongValue("boid"));
        assertEquals(1001L, id(row, "ba_po_position"));
        assertEquals(2001L, id(row, "aevaluationjob"));
        assertEquals(100L, id(row, "ajoborg"));
        assertEquals(11L, id(row, "ajobseq"));
        assertEquals(12L, id(row, "ajobfamily"));
        assertEquals(13L, id(row, "ajobclass"));
        assertEquals("Tech_Dev", row.getString("ajobclasstext"));
        assertEquals(301L, id(row, "ajobscm"));
    }

    @Test
    public void permissionIsCheckedOnConfiguredFieldsOnly() {
        // User 9 holds only aposition = 1001, and the configured fields are aposition and ajob. So
        // row 2's 1002 is refused, and row 3's ajobgrade is not checked.
        RequestContext.get().setCurrUserId(9);
        validate(new TransferStdPositionPermissionValidator(100),
                "{aposition:{id:1001}}", "{aposition:{id:1002}}", "{ajobgrade:{id:7}}");
        assertTrue(importLog.getRowMessages(1).isEmpty());
        assertEquals("No permission on aposition value 1002.", importLog.getRowMessages(2).get(0));
        assertTrue(importLog.getRowMessages(3).isEmpty());
    }

    @Test
    public void controlledEvaluationJobFollowsPositionOrJob() {
        // Org 100 controls the evaluation job. Row 1's 2002 differs from position 1001's job
        // J2001. Row 2's position 1002 has no job, so the value is cleared with one message. Row
        // 3's empty evaluation job is filled from ajob 2002. Row 4's 2001 differs from ajob J2002.
        List<JSONObject> rows = validate(new InitJobAndGradleLevelValueValidator(100),
                "{aorg:{id:100},aposition:{id:1001,boid:1001},aevaluationjob:{id:2002,boid:2002}}",
                "{aorg:{id:100},aposition:{id:1002,boid:1002},aevaluationjob:{id:2002,boid:2002}}",
                "{ajob:{id:2002,boid:2002}}",
                "{ajob:{id:2002,boid:2002,number:'J2002'},aevaluationjob:{id:2001,boid:2001}}");
        assertTrue(importLog.getRowMessages(1).get(0).contains("J2001"));
        assertNull(rows.get(1).get("aevaluationjob"));
        assertEquals(1, importLog.getRowMessages(2).size());
        assertEquals(2002L, id(rows.get(2), "aevaluationjob"));
        assertTrue(importLog.getRowMessages(3).isEmpty());
        assertTrue(importLog.getRowMessages(4).get(0).contains("J2002"));
    }

    @Test
    public void uncontrolledEvaluationJobBringsOverBeforeOne() {
        // Org 200 has no hdm_appconfig record, so bevaluationjob 2002 is carried over although
        // position 1001's job is 2001.
        JSONObject row = validate(new InitJobAndGradleLevelValueValidator(200),
                "{aorg:{id:100},aposition:{id:1001,boid:1001},bevaluationjob:{id:2002}}").get(0);
        assertEquals(2002L, id(row, "aevaluationjob"));
    }

    @Test
    public void scmIsFilledOnlyFromSingleCandidate() {
        // Grade 7 and level 3 each have one candidate scm (401, 501) and get it filled. Grade 8
        // (401, 402) and level 4 (501, 502) have two candidates and stay empty.
        List<JSONObject> rows = validate(new InitJobAndGradleLevelValueValidator(100),
                "{ajobgrade:{id:7},ajoblevel:{id:4}}", "{ajobgrade:{id:8},ajoblevel:{id:3}}");
        assertEquals(401L, id(rows.get(0), "ajobgradescm"));
        assertNull(rows.get(0).get("ajoblevelscm"));
        assertNull(rows.get(1).get("ajobgradescm"));
        assertEquals(501L, id(rows.get(1), "ajoblevelscm"));
    }

    @Test
    public void beforeGradeAndLevelAreBroughtOutOnlyWhenTheyPassTheChecks() {
        // Only row 1's before scms 401 and 501 match position 1001's. Row 2's 402/502 do not, row
        // 3's 401/501 differ from job 2002's range 402/502, and row 4's 402/502 are not the single
        // candidates of grade 7 (401) or level 3 (501).
        List<JSONObject> rows = validate(new InitJobAndGradleLevelValueValidator(100),
                "{aposition:{id:1001,boid:1001},bjobgrade:{id:7},bjobgradescm:{id:401},bjoblevel:{id:3},bjoblevelscm:{id:501}}",
                "{aposition:{id:1001,boid:1001},bjobgrade:{id:8},bjobgradescm:{id:402},bjoblevel:{id:4},bjoblevelscm:{id:502}}",
                "{aposition:{id:1002,boid:1002},ajob:{id:2002,boid:2002},"
                        + "bjobgrade:{id:8},bjobgradescm:{id:401},bjoblevel:{id:4},bjoblevelscm:{id:501}}",
                "{bjobgrade:{id:7},bjobgradescm:{id:402},bjoblevel:{id:3},bjoblevelscm:{id:502}}");
        assertEquals(7L, id(rows.get(0), "ajobgrade"));
        assertEquals(401L, id(rows.get(0), "ajobgradescm"));
        assertEquals(3L, id(rows.get(0), "ajoblevel"));
        assertEquals(501L, id(rows.get(0), "ajoblevelscm"));
        assertNull(rows.get(1).get("ajobgrade"));
        assertNull(rows.get(1).get("ajoblevel"));
        assertNull(rows.get(2).get("ajobgrade"));
        assertNull(rows.get(2).get("ajoblevel"));
        assertNull(rows.get(3).get("ajobgrade"));
        assertNull(rows.get(3).get("ajoblevel"));
    }
}
