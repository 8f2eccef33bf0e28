/*
 * Fills in and checks the post-transfer job data of each imported transfer row. For every row it
 * derives the target job from the target position, settles the evaluation job, copies job
 * organisation, sequence, family, class and class full name, and picks the job, grade and level
 * scm values. validate makes two passes over the rows. The first pass only gathers position, job,
 * grade and level ids, after which four batch lookups fill the instance maps. The second pass
 * reads only those maps and rewrites each row's entryentity JSON in place, logging rows that break
 * the evaluation-job rule and skipping their remaining filling. The maps are instance state that
 * later validate calls add to but never clear.
 */
package kd.hr.hdm.opplugin.transfer.validator.batchimport;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.domain.odc.service.BizMserviceInvokeService;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hdm.business.domain.utils.JsonObjectUtil;
import kd.hr.hdm.business.infrastructure.client.hbjm.JobExternalService;
import kd.hr.hdm.business.infrastructure.client.hbpm.PositionExternalService;
import kd.hr.hdm.common.util.HdmAppConfigUtil;
import kd.hr.impt.common.dto.ImportLog;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;

/**
 * 1. 校验岗位，根据岗位去获取并设置对应的任职信息
 * 2. 更新调动之后的评定岗位
 * 3. 更新调动之后的任职信息（任职中心id，岗位序列，岗位族，岗位职类，岗位职类全名（非录入），岗位体系）
 */

public class InitJobAndGradleLevelValueValidator extends BatchTransferImportBaseValidator {

    private static final Log LOGGER = LogFactory.getLog(InitJobAndGradleLevelValueValidator.class);

    // 岗位与岗位主数据map
    private final Map<Long, Long> positionAndJobIdMap = new ConcurrentHashMap<>(0);
    //岗位id，岗位编号
    private final Map<Long, String> positionJobIdAndNumberMap = new ConcurrentHashMap<>(0);

    // 岗位主数据id与 岗位中心id,岗位体系，岗位序列，岗位族，岗位职类的map
    private final Map<Long, Map<String, Object>> jobHisInfoMap = new ConcurrentHashMap<>(0);

    // 岗位主数据id与岗位职类全名的map
    private final Map<Long, String> jobClassInfoMap = new ConcurrentHashMap<>(0);

    // 岗位与岗位职务scm的映射
    private final Map<Long, Long> positionJobScmMap = new ConcurrentHashMap<>(0);

    // 岗位与岗位职级scm的映射
    private final Map<Long, Long> positionJobGradeScmMap = new ConcurrentHashMap<>(0);

    // 岗位与岗位级别scm的映射
    private final Map<Long, Long> positionJobLevelScmMap = new ConcurrentHashMap<>(0);

    // 岗位主数据与岗位职级scm的映射
    private final Map<Long, Long> jobJobGradeScmMap = new ConcurrentHashMap<>(0);

    // 岗位主数据与岗位级别scm的映射
    private final Map<Long, Long> jobJobLevelScmMap = new ConcurrentHashMap<>(0);

    // 岗位职级基础资料id对应的岗位职级scm
    private Map<Long, List<Long>> jobGradeJobGradeScmMap = new HashMap<>();
    // 岗位级别基础资料id对应的岗位级别scm
    private Map<Long, List<Long>> jobLevelJobLevelScmMap = new HashMap<>();

    // 评定岗位是否受控
    private boolean evaluationJobIsCtrl = false;
    /**
     * Only the one-argument constructor sets this; an instance built with the no-arg constructor
     * passes 0 to the config lookup in validate.
     */
    private long orgId;

    public InitJobAndGradleLevelValueValidator() {

    }

    public InitJobAndGradleLevelValueValidator(long orgId) {
        this.orgId = orgId;
    }


    @Override
    public void validate(List<EntryImptBillData> entry, ImportLog importLog) {
        // The flag holds the config lookup result, and every later branch reads true as the
        // controlled mode. It must be set before initPositionRelatedData, which stores
        // job numbers only when it is true.
        evaluationJobIsCtrl = HdmAppConfigUtil.getHpfsEvaluationJobIsCtrByOrgId(orgId);

        // 收集所有行中的调后岗位id
        List<Long> apositionBoidList = new ArrayList<>(entry.size());
        // 将所有的岗位id和评定岗位id提取出来（提前为通过岗位反查主数据岗位做准备）
        Set<Long> jobAndEvaluationJobIdSet = new HashSet<>(entry.size());
        // 将职级("bjobgrade", "ajobgrade") id提取出来
        Set<Long> jobGradeIdSet = new HashSet<>();
        // 将级别("bjoblevel", "ajoblevel") id提取出来
        Set<Long> jobLevelIdSet = new HashSet<>();
        for (EntryImptBillData entryImptBillData : entry) {
            //EntryImptBillData转为JSONObject
            JSONObject jsonObject = entryImptBillData.getData().getJSONObject("entryentity");

            // 获取apostion的字段
            JSONObject aposition = jsonObject.getJSONObject("aposition");
            // 对调岗之后的岗位字段进行处理
            if (aposition != null && aposition.containsKey("id")) {
                // 将aposition的字段进行处理
                JsonObjectUtil.genJSONObjectFromOld(jsonObject, aposition, new String[]{"ba_po_position"});
                // Only rows whose target position carries an id contribute. Duplicate positions
                // stay in this list and are all sent to the position history query.
                apositionBoidList.add(aposition.getLong("boid"));
            }

            // 提前将所有行的  调岗后ajob，评定岗位aevaluationjob boid都汇总
            JSONObject ajob = jsonObject.getJSONObject("ajob");
            if (ajob != null && ajob.containsKey("id")) {
                // Only jobs typed on the rows are collected here; loadEvaluationJobMap later adds
                // the jobs linked to the target positions before querying.
                jobAndEvaluationJobIdSet.add(ajob.getLong("boid"));
            }
            JSONObject aevaluationjob = jsonObject.getJSONObject("aevaluationjob");
            if (aevaluationjob != null && aevaluationjob.containsKey("id")) {
                jobAndEvaluationJobIdSet.add(aevaluationjob.getLong("boid"));
            }

            // 提前将所有用到的职级/级别基础资料ID收集，供后续批量查询
            long aJobGradeId = getJsonBaseDataDyId(jsonObject, "ajobgrade");
            // An id of 0 is treated as not filled and is never sent to the batch lookups.
            // Before-transfer ids are collected too, because the bring-out checks look up the
            // candidate scm list of the before grade and level.
            if (aJobGradeId != 0L) jobGradeIdSet.add(aJobGradeId);
            long aJobLevelId = getJsonBaseDataDyId(jsonObject, "ajoblevel");
            if (aJobLevelId != 0L) jobLevelIdSet.add(aJobLevelId);

            long bJobGradeId = getJsonBaseDataDyId(jsonObject, "bjobgrade");
            if (bJobGradeId != 0L) jobGradeIdSet.add(bJobGradeId);
            long bJobLevelId = getJsonBaseDataDyId(jsonObject, "bjoblevel");
            if (bJobLevelId != 0L) jobLevelIdSet.add(bJobLevelId);
        }
        // 根据岗位id，获取关联职位及职务、职级、级别scm
        initPositionRelatedData(apositionBoidList);

        // 查询职位信息、职类全名及职级/级别scm
        loadEvaluationJobMap(jobAndEvaluationJobIdSet);

        // 根据职级基础资料ID批量获取scmId列表，并缓存
        initJobGradeScmByGradeIds(jobGradeIdSet);
        // 根据级别基础资料ID批量获取scmId列表，并缓存
        initJobLevelScmByLevelIds(jobLevelIdSet);

        // The second pass uses only the caches filled above and makes no further remote calls per
        // row.
        for (EntryImptBillData entryImptBillData : entry) {
            //EntryImptBillData转为JSONObject
            JSONObject jsonObject = entryImptBillData.getData().getJSONObject("entryentity");
            JSONObject aorg = jsonObject.getJSONObject("aorg");
            JSONObject aposition = jsonObject.getJSONObject("aposition");
            JSONObject ajob = jsonObject.getJSONObject("ajob");
            // 判断数据中是否有调动后岗位
            if (aposition != null && aposition.containsKey("id") && aorg != null && aorg.containsKey("id")) {
                //有填写目标岗位
                processAPositionEntry(jsonObject, aorg, aposition, ajob,entryImptBillData, importLog);
            } else {
                // 没有填写目标岗位，直接填入目标岗位即可
                if (ajob != null && ajob.containsKey("id")) {
                    jsonObject.put("ba_po_job", ajob);
                }
            }

            // 获取评定岗位
            JSONObject aevaluationjob = jsonObject.getJSONObject("aevaluationjob");
            // An evaluation job object without an id ends the row here, so job attributes and scm
            // values are not filled for it. A missing object counts as not entered (id 0).
            if (aevaluationjob != null && !aevaluationjob.containsKey("id")) {
                continue;
            }
            long inputAEvaluationJobId = aevaluationjob != null ? aevaluationjob.getLongValue("boid") : 0L;
            long aPositionId = aposition != null ? aposition.getLongValue("boid") : 0L;

            // 评定岗位受控，通过岗位找到对应的评定岗位
            if (this.evaluationJobIsCtrl && aposition != null) {
                // Positions the history query did not return map to 0, which sends the row to the
                // not-linked branch below.
                long positionRelJobId = this.positionAndJobIdMap.getOrDefault(aPositionId, 0L);

                if (positionRelJobId != 0L) {
                    // 评定岗位取调入岗位关联的职位
                    jsonObject.put("aevaluationjob", JsonObjectUtil.genJSONObject.apply(positionRelJobId));
                    if (aevaluationjob != null && positionRelJobId != inputAEvaluationJobId) {
                        // 调入岗位关联的职位与填写的评定岗位不一致
                        writeRowLog(entryImptBillData, importLog, ResManager.loadKDString(
                                "调入岗位关联的职位为“%1$s”，与填写的调动后评定职位不一致。", "EntryImportDataBuilder_24",
                                "hr-hdm-business", positionJobIdAndNumberMap.get(positionRelJobId)));
                        continue;
                    }
                } else if (inputAEvaluationJobId != 0L) {
                    // 调入岗位关联的职位为空，但填写了评定岗位，评定岗位清空
                    writeRowLog(entryImptBillData, importLog, ResManager.loadKDString(
                            "调入岗位关联的职位为空，与填写的调动后评定职位不一致。", "EntryImportDataBuilder_24",
                            "hr-hdm-business"));
                    // The entered evaluation job is cleared before skipping, so the row keeps no
                    // evaluation job that conflicts with the position.
                    jsonObject.put("aevaluationjob", null);
                    continue;
                }
            } else if (this.evaluationJobIsCtrl && ajob != null) {
                // 评定职位受任职信息控制，以调入职位为准
                long aJobId = ajob.getLongValue("boid");

                // 如果评定岗位为空，直接赋值给评定岗位
                if (inputAEvaluationJobId == 0L) {
                    jsonObject.put("aevaluationjob", ajob);
                } else if (aJobId != inputAEvaluationJobId) {
                    // 调动的目标岗位与评定岗位不一致
                    writeRowLog(entryImptBillData, importLog,
                            ResManager.loadKDString("已配置评定信息受任职信息控制，即员工任职到“%1$s”，评定职位也应为“%2$s”。",
                                    "EntryImportNumberToIdBO_10", "hr-hdm-business",
                                    ajob.getString("number"), ajob.getString("number")));
                    continue;
                }
            } else if (!this.evaluationJobIsCtrl && inputAEvaluationJobId == 0L) {
                // 评定岗位非受任职信息控制且未填写，带出调动前评定岗位
                long beforeEvaluationJobId = getJsonBaseDataDyId(jsonObject, "bevaluationjob");
                if (beforeEvaluationJobId != 0L) {
                    jsonObject.put("aevaluationjob", JsonObjectUtil.genJSONObject.apply(beforeEvaluationJobId));
                }
            }
            // 设置调动后职务组织、岗位序列、岗位族、岗位职类
            // 获取岗位主数据id
            long aJobId = getJsonBaseDataDyId(jsonObject, "ajob");
            if (aJobId != 0L) {
                Map<String, Object> jobInfo = this.jobHisInfoMap.get(aJobId);
                if (jobInfo != null) {
                    // The casts assume the job history query returns these fields as Long values.
                    // The data reflects the job's state at the query date.
                    jsonObject.put("ajoborg", JsonObjectUtil.genJSONObject.apply((Long) jobInfo.get("createorg")));
                    jsonObject.put("ajobseq", JsonObjectUtil.genJSONObject.apply((Long) jobInfo.get("jobseqhrid")));
                    jsonObject.put("ajobfamily", JsonObjectUtil.genJSONObject.apply((Long) jobInfo.get("jobfamilyhrid")));
                    jsonObject.put("ajobclass", JsonObjectUtil.genJSONObject.apply((Long) jobInfo.get("jobclasshrid")));

                    // 设置jobclasstext,调动后岗位职类全名
                    String jobAllClass = this.jobClassInfoMap.getOrDefault(aJobId, "");
                    // An empty string is written when no full class name was found, so
                    // ajobclasstext is always set whenever the job record exists.
                    jsonObject.put("ajobclasstext", jobAllClass);

                }
            }

            // 设置调动后岗位职务scm
            if (jsonObject.get("ajobscm") == null) {
                long aPosId = getJsonBaseDataDyIdForHis(jsonObject, "aposition");
                long jobScmId = 0L;
                if (aPosId != 0L) {
                    jobScmId = this.positionJobScmMap.getOrDefault(aPosId, 0L);
                }
                if (jobScmId == 0L && aJobId != 0L) {
                    Map<String, Object> jobScmInfo = this.jobHisInfoMap.get(aJobId);
                    if (jobScmInfo != null) {
                        DynamicObjectCollection jobscms = (DynamicObjectCollection) jobScmInfo.get("jobscms");
                        if (!CollectionUtils.isEmpty(jobscms) && jobscms.size() == 1) {
                            jobScmId = jobscms.get(0).getLong("fbasedataid.id");
                        }
                    }
                }
                if (jobScmId != 0L) {
                    jsonObject.put("ajobscm", JsonObjectUtil.genJSONObject.apply(jobScmId));
                }
            }

            // Grade and level are filled independently of each other, both after ajob and
            // aposition have taken their final values.
            processJobGradeAndScm(jsonObject);
            processJobLevelAndScm(jsonObject);
        }
    }

    // 查询职位信息、职类全名及职级/级别scm
    private void loadEvaluationJobMap(Set<Long> jobIdSet) {
        // This adds the position-linked jobs to the caller's set, so one query covers both typed
        // and derived jobs.
        this.positionAndJobIdMap.values().stream().filter(jobId -> jobId != 0L).forEach(jobIdSet::add);
        List<Long> jobIdList = new ArrayList<>(jobIdSet);
        // The history is taken as of the current time. When two records share a boid, the first
        // one is kept.
        List<Map<String, Object>> jobHisInfoData = JobExternalService.getInstance().queryJobHisInfoByBoIdToMap(jobIdList, new Date());
        if (CollectionUtils.isNotEmpty(jobHisInfoData)) {
            this.jobHisInfoMap.putAll(jobHisInfoData.stream().collect(Collectors.toMap(temp -> (Long) temp.get("boid"), temp -> temp, (v1, v2) -> v1)));
        }

        // Entries with a null job key are dropped so that the concurrent map never receives a null
        // key.
        Map<Long, String> jobClassInfoMap = JobExternalService.getInstance().invokeQueryJobClassLongNameByJobAndBsedToMap(jobIdList, new Date());
        if (jobClassInfoMap != null) {
            jobClassInfoMap.forEach((jobBoId, name) -> {
                if (jobBoId != null) {
                    this.jobClassInfoMap.put(jobBoId, name);
                }
            });
        }

        // 查岗位主数据维度的 职级scmid、级别scmid
        Map<Long, Map<String, Object>> jobLevelGradeRangeMap = BizMserviceInvokeService.getInstance().getJobLevelGradeRangeInfoByJobIds(jobIdList);
        if (jobLevelGradeRangeMap != null) {
            jobLevelGradeRangeMap.forEach((jobId, info) -> {
                long jobGradeScmId = getLongValOfCustomParam(info.get("jobgradeScmid"));
                long jobLevelScmId = getLongValOfCustomParam(info.get("joblevelScmid"));
                if (jobGradeScmId != 0L) {
                    jobJobGradeScmMap.put(jobId, jobGradeScmId);
                }
                if (jobLevelScmId != 0L) {
                    jobJobLevelScmMap.put(jobId, jobLevelScmId);
                }
            });
        }
    }

    // 处理aposition的逻辑
    private void processAPositionEntry(JSONObject jsonObject, JSONObject aorg, JSONObject aposition, JSONObject ajob,
                               EntryImptBillData entryImptBillData, ImportLog importLog) {
        // The caller has already checked that aposition has an id, so positionId is the position
        // boid read from the row.
        long positionId = aposition != null ? aposition.getLongValue("boid") : 0L;

        jsonObject.put("ba_po_position", aposition);

        Long jobId = Optional.ofNullable(this.positionAndJobIdMap.get(positionId)).orElse(0L);
        // The boid is added because later steps read the job through its boid. The job is written
        // to ajob and ba_po_job only when the position is linked to one, so an unlinked position
        // leaves the typed ajob in place.
        JSONObject jobJson = (JSONObject) JsonObjectUtil.genJSONObject.apply(jobId);
        jobJson.put("boid", jobId);
        if (jobId != 0L) {
            jsonObject.put("ajob", jobJson);
            jsonObject.put("ba_po_job", jobJson);
        }
    }

    // 根据岗位id，获取关联职位及职务、职级、级别scm
    private void initPositionRelatedData(List<Long> apositionBoidList) {
        // The query returns the position history at the current time, limited to the linked job,
        // job number and the three scm references.
        HrApiResponse<Map<String, Object>> apiResponse = PositionExternalService.getInstance().queryPositionHis(
                apositionBoidList, new Date(),
                "job,number,jobscm,jobgradescm,joblevelscm");

        // A failed or empty response leaves every position map as it was, so later lookups fall
        // back to 0.
        if (apiResponse.isSuccess() && !kd.bos.orm.util.CollectionUtils.isEmpty(apiResponse.getData())) {
            List<DynamicObject> hisData = (List<DynamicObject>) apiResponse.getData().get("hisdata");
            if (hisData == null) {
                return;
            }
            hisData.forEach(positionDy -> {
                Long positionId = positionDy.getLong("boid");
                Long jobId = positionDy.getLong("job.boid");
                String jobNumber = positionDy.getString("job.number");

                this.positionAndJobIdMap.put(positionId, jobId);
                // Job numbers are cached only in controlled mode, the only mode whose mismatch
                // message reads them.
                if (this.evaluationJobIsCtrl && jobId != 0L) {
                    this.positionJobIdAndNumberMap.put(jobId, jobNumber);
                }

                // 填充岗位职务scm
                Long jobScmId = positionDy.getLong("jobscm.id");
                if (jobScmId != null && jobScmId != 0L) {
                    this.positionJobScmMap.put(positionId, jobScmId);
                }

                // 填充岗位职级scm
                Long jobGradeScmId = positionDy.getLong("jobgradescm.id");
                if (jobGradeScmId != null && jobGradeScmId != 0L) {
                    this.positionJobGradeScmMap.put(positionId, jobGradeScmId);
                }

                // 填充岗位级别scm
                Long jobLevelScmId = positionDy.getLong("joblevelscm.id");
                if (jobLevelScmId != null && jobLevelScmId != 0L) {
                    this.positionJobLevelScmMap.put(positionId, jobLevelScmId);
                }
            });
        }
    }

    /**
     * 根据职级基础资料ID批量获取 scm 并缓存
     */
    private void initJobGradeScmByGradeIds(Set<Long> jobGradeIdSet) {
        // With an empty set no remote call is made, and the cache stays empty.
        if (CollectionUtils.isEmpty(jobGradeIdSet)) {
            return;
        }
        List<Long> jobGradeIdList = new ArrayList<>(jobGradeIdSet);
        Map<Long, List<Long>> result = BizMserviceInvokeService.getInstance().getJobGradeScmIdByGradeIds(jobGradeIdList);
        if (result != null) {
            jobGradeJobGradeScmMap.putAll(result);
        }
    }

    /**
     * 根据级别基础资料ID批量获取 scm 并缓存
     */
    private void initJobLevelScmByLevelIds(Set<Long> jobLevelIdSet) {
        if (CollectionUtils.isEmpty(jobLevelIdSet)) {
            return;
        }
        List<Long> jobLevelIdList = new ArrayList<>(jobLevelIdSet);
        Map<Long, List<Long>> result = BizMserviceInvokeService.getInstance().getJobLevelScmIdByLevelIds(jobLevelIdList);
        if (result != null) {
            jobLevelJobLevelScmMap.putAll(result);
        }
    }

    /**
     * 处理岗位职级和岗位职级scm的自动生成
     */
    private void processJobGradeAndScm(JSONObject jsonObject) {
        // Presence is tested with a null check only, so an object without an id still counts as
        // filled.
        boolean hasGradeScm = jsonObject.get("ajobgradescm") != null;
        boolean hasGrade = jsonObject.get("ajobgrade") != null;
        if (hasGradeScm && hasGrade) return;

        // With a grade but no scm, the scm is filled only when the grade has exactly one
        // candidate. Example: grade 7 with [101] gives scm 101, while [101, 102] or an unknown
        // grade leaves it empty.
        if (hasGrade && !hasGradeScm) {
            long aJobGradeId = getJsonBaseDataDyId(jsonObject, "ajobgrade");
            List<Long> scmIds = this.jobGradeJobGradeScmMap.getOrDefault(aJobGradeId, Collections.emptyList());
            if (scmIds.size() == 1) {
                jsonObject.put("ajobgradescm", JsonObjectUtil.genJSONObject.apply(scmIds.get(0)));
            }
            return;
        }

        if (hasGradeScm && !hasGrade) {
            return;
        }

        // 职级和职级scm均未填写时，从调动前带出
        bringOutJobGradeAndScmFromBefore(jsonObject);
    }

    /**
     * 处理从调前（原岗位）带出岗位职级scm、岗位职级 的部分
     */
    private void bringOutJobGradeAndScmFromBefore(JSONObject jsonObject) {
        long beforeJobGradeScmId = getJsonBaseDataDyId(jsonObject, "bjobgradescm");
        long beforeJobGradeId = getJsonBaseDataDyId(jsonObject, "bjobgrade");
        // Both before-transfer values must be present, or nothing is copied.
        if (beforeJobGradeScmId == 0L || beforeJobGradeId == 0L) return;

        boolean canBringOut = true;
        // In controlled mode the before scm must equal the target position's grade scm. When the
        // position has none, it must instead equal the target job's grade scm, if the job has one.
        // Example: before scm 500 against a position scm 600 blocks the copy.
        if (canBringOut && beforeJobGradeScmId != 0L && this.evaluationJobIsCtrl) {
            long aPosId = getJsonBaseDataDyIdForHis(jsonObject, "aposition");
            long aJobId = getJsonBaseDataDyId(jsonObject, "ajob");
            if (aPosId != 0L) {
                long posJobGradeScmId = this.positionJobGradeScmMap.getOrDefault(aPosId, 0L);
                if (posJobGradeScmId != 0L) {
                    if (beforeJobGradeScmId != posJobGradeScmId) {
                        canBringOut = false;
                    }
                } else if (aJobId != 0L) {
                    long jobJobGradeScmId = this.jobJobGradeScmMap.getOrDefault(aJobId, 0L);
                    if (jobJobGradeScmId != 0L && beforeJobGradeScmId != jobJobGradeScmId) {
                        canBringOut = false;
                    }
                }
            } else if (aJobId != 0L) {
                long jobJobGradeScmId = this.jobJobGradeScmMap.getOrDefault(aJobId, 0L);
                if (jobJobGradeScmId != 0L && beforeJobGradeScmId != jobJobGradeScmId) {
                    canBringOut = false;
                }
            }
        }

        // The before scm must also be among the candidates of the before grade. Example: grade 9
        // with [500, 501] and scm 500 passes, and both values are then copied as a pair.
        if (canBringOut && beforeJobGradeScmId != 0L && beforeJobGradeId != 0L) {
            List<Long> scmIds = this.jobGradeJobGradeScmMap.getOrDefault(beforeJobGradeId, Collections.emptyList());
            if (!scmIds.contains(beforeJobGradeScmId)) {
                canBringOut = false;
            }
        }

        // The grade and its scm are always written together, so the row never gets only half of
        // the pair.
        if (canBringOut) {
            jsonObject.put("ajobgradescm", JsonObjectUtil.genJSONObject.apply(beforeJobGradeScmId));
            jsonObject.put("ajobgrade", JsonObjectUtil.genJSONObject.apply(beforeJobGradeId));
        }

    }

    /**
     * 处理岗位级别和岗位级别scm的自动生成
     */
    private void processJobLevelAndScm(JSONObject jsonObject) {
        // This mirrors processJobGradeAndScm for levels. With a level but no scm, the scm is
        // filled only when exactly one candidate exists, and a row without both values falls
        // through to the bring-out step.
        boolean hasLevelScm = jsonObject.get("ajoblevelscm") != null;
        boolean hasLevel = jsonObject.get("ajoblevel") != null;
        if (hasLevelScm && hasLevel) return;

        if (hasLevel && !hasLevelScm) {
            long aJobLevelId = getJsonBaseDataDyId(jsonObject, "ajoblevel");
            List<Long> scmIds = this.jobLevelJobLevelScmMap.getOrDefault(aJobLevelId, Collections.emptyList());
            if (scmIds.size() == 1) {
                jsonObject.put("ajoblevelscm", JsonObjectUtil.genJSONObject.apply(scmIds.get(0)));
            }
            return;
        }

        if (hasLevelScm && !hasLevel) {
            return;
        }
        bringOutJobLevelAndScmFromBefore(jsonObject);

    }

    /**
     * 处理从调前（原岗位）带出岗位级别scm、岗位级别 的部分
     */
    private void bringOutJobLevelAndScmFromBefore(JSONObject jsonObject) {
        long beforeJobLevelScmId = getJsonBaseDataDyId(jsonObject, "bjoblevelscm");
        long beforeJobLevelId = getJsonBaseDataDyId(jsonObject, "bjoblevel");
        // The level checks match the grade checks: both before-transfer values must be present.
        if (beforeJobLevelScmId == 0L || beforeJobLevelId == 0L) return;

        boolean canBringOut = true;
        // In controlled mode the target position's level scm is checked first, then the target
        // job's level scm. After that the before scm must be in the before level's candidate list.
        if (canBringOut && beforeJobLevelScmId != 0L && this.evaluationJobIsCtrl) {
            long aPosId = getJsonBaseDataDyIdForHis(jsonObject, "aposition");
            long aJobId = getJsonBaseDataDyId(jsonObject, "ajob");
            if (aPosId != 0L) {
                long posJobLevelScmId = this.positionJobLevelScmMap.getOrDefault(aPosId, 0L);
                if (posJobLevelScmId != 0L) {
                    if (beforeJobLevelScmId != posJobLevelScmId) {
                        canBringOut = false;
                    }
                } else if (aJobId != 0L) {
                    long jobJobLevelScmId = this.jobJobLevelScmMap.getOrDefault(aJobId, 0L);
                    if (jobJobLevelScmId != 0L && beforeJobLevelScmId != jobJobLevelScmId) {
                        canBringOut = false;
                    }
                }
            } else if (aJobId != 0L) {
                long jobJobLevelScmId = this.jobJobLevelScmMap.getOrDefault(aJobId, 0L);
                if (jobJobLevelScmId != 0L && beforeJobLevelScmId != jobJobLevelScmId) {
                    canBringOut = false;
                }
            }
        }

        if (canBringOut && beforeJobLevelScmId != 0L && beforeJobLevelId != 0L) {
            List<Long> scmIds = this.jobLevelJobLevelScmMap.getOrDefault(beforeJobLevelId, Collections.emptyList());
            if (!scmIds.contains(beforeJobLevelScmId)) {
                canBringOut = false;
            }
        }

        if (canBringOut) {
            jsonObject.put("ajoblevelscm", JsonObjectUtil.genJSONObject.apply(beforeJobLevelScmId));
            jsonObject.put("ajoblevel", JsonObjectUtil.genJSONObject.apply(beforeJobLevelId));
        }
    }

    /**
     * 获取自定义参数对应的值
     *
     * @param object 对象
     * @return 值 long
     */
    private static long getLongValOfCustomParam(Object object) {
        // Converts a value from the grade/level range result to a long, with a missing value
        // becoming 0, which the caller treats as absent.
        if (object == null) {
            return 0L;
        } else if (object instanceof Long) {
            return (Long)object;
        } else if (object instanceof DynamicObject) {
            return ((DynamicObject)object).getLong("id");
        } else {
            // Any other type is parsed from its string form, so a non-numeric value throws
            // NumberFormatException.
            return Long.parseLong(object.toString());
        }
    }

}
