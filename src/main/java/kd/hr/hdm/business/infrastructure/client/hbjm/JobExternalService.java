/*
 * Reads the versions of jobs in hbjm_job that are in force on a date and turns them into lookup
 * results: a map of id fields per version, or a job class full name per job boid. Both public
 * methods go through queryJobHis, so a version counts when bsed <= date <= bsled, both ends
 * inclusive. A boid with several matching versions gives several maps, and in the name map the
 * last one loaded wins. The single shared instance keeps no state.
 */
package kd.hr.hdm.business.infrastructure.client.hbjm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 职位服务：职位历史版本（hbjm_job）及职类（hbjm_jobclass）的查询
 */
public class JobExternalService {

    private static final JobExternalService INSTANCE = new JobExternalService();

    /**
     * Copied as Long values; jobscms is added as stored, since it is a collection rather than an
     * id.
     */
    private static final String[] JOB_ID_FIELDS = {"boid", "createorg", "jobseqhrid", "jobfamilyhrid", "jobclasshrid"};

    public static JobExternalService getInstance() {
        return INSTANCE;
    }

    /**
     * 职位在date生效的历史版本：boid、职务组织、序列、族、职类（Long）及职位体系jobscms
     */
    public List<Map<String, Object>> queryJobHisInfoByBoIdToMap(List<Long> boids, Date date) {
        List<Map<String, Object>> jobHisInfo = new ArrayList<>();
        for (DynamicObject job : queryJobHis(boids, date)) {
            Map<String, Object> info = new HashMap<>();
            for (String field : JOB_ID_FIELDS) {
                info.put(field, job.getLong(field));
            }
            info.put("jobscms", job.get("jobscms"));
            jobHisInfo.add(info);
        }
        return jobHisInfo;
    }

    /**
     * 职位boid与其在date生效版本的职类全名
     */
    public Map<Long, String> invokeQueryJobClassLongNameByJobAndBsedToMap(List<Long> boids, Date date) {
        HRBaseServiceHelper jobClassHelper = new HRBaseServiceHelper("hbjm_jobclass");
        Map<Long, String> jobClassNames = new HashMap<>();
        for (DynamicObject job : queryJobHis(boids, date)) {
            // One hbjm_jobclass query per version; a version whose class is not found or has no
            // fullname is left out, so callers get no key rather than a null name.
            DynamicObject jobClass = jobClassHelper.loadDynamicObject(
                    new QFilter("id", "=", job.getLong("jobclasshrid")).toArray());
            if (jobClass != null && jobClass.getString("fullname") != null) {
                jobClassNames.put(job.getLong("boid"), jobClass.getString("fullname"));
            }
        }
        return jobClassNames;
    }

    /**
     * The boid list is the "in" operand, so only the jobs asked for are matched.
     */
    private DynamicObject[] queryJobHis(List<Long> boids, Date date) {
        return new HRBaseServiceHelper("hbjm_job").loadDynamicObjectArray(new QFilter[]{
                new QFilter("boid", "in", boids), new QFilter("bsed", "<=", date), new QFilter("bsled", ">=", date)});
    }
}
