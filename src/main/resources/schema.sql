-- The product's tables. Entity x is table t_x unless the table comment says entity=...; see README.

-- 预警规则
CREATE TABLE t_bgc_warningrule (
  fid BIGINT PRIMARY KEY,
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fcondition VARCHAR(2000)
);

-- 体系；reporttype 为应用类型序号（ApplicationTypeEnum）
CREATE TABLE t_eb_model (
  fid BIGINT PRIMARY KEY,
  fnumber VARCHAR(80),
  fshownumber VARCHAR(80),
  fname VARCHAR(255),
  freporttype VARCHAR(10),
  fparentnumber VARCHAR(80),
  fdescription VARCHAR(255)
);
COMMENT ON TABLE t_eb_model IS 'entity=epm_model';

-- 体系权限：用户及是否体系管理员
CREATE TABLE t_eb_modelperm (
  fentryid BIGINT PRIMARY KEY,
  fid BIGINT,
  fseq INT,
  fuserid BIGINT COMMENT 'field=user;ref=bos_user',
  fismanager BOOLEAN DEFAULT FALSE
);
COMMENT ON TABLE t_eb_modelperm IS 'entry=epm_model.permentry';

-- 维度
CREATE TABLE t_eb_dimension (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fshortnumber VARCHAR(80),
  fmembermodel VARCHAR(80),
  fdseq INT,
  fissysdimension BOOLEAN DEFAULT TRUE
);
COMMENT ON TABLE t_eb_dimension IS 'entity=epm_dimension';

CREATE TABLE t_eb_structofent (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fdimensionid BIGINT COMMENT 'field=dimension;ref=epm_dimension',
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fparentid BIGINT COMMENT 'field=parent;ref=epm_entitymembertree',
  flongnumber VARCHAR(1000),
  flevel INT,
  fdseq INT,
  fisleaf INT DEFAULT 1,
  fdisable INT DEFAULT 0,
  fstoragetype VARCHAR(10)
);
COMMENT ON TABLE t_eb_structofent IS 'entity=epm_entitymembertree';

CREATE TABLE t_eb_structofaccount (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fdimensionid BIGINT COMMENT 'field=dimension;ref=epm_dimension',
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fparentid BIGINT COMMENT 'field=parent;ref=epm_accountmembertree',
  flongnumber VARCHAR(1000),
  flevel INT,
  fdseq INT,
  fisleaf BOOLEAN DEFAULT TRUE,
  fdisable BOOLEAN DEFAULT FALSE,
  fstoragetype VARCHAR(10),
  fdatasetid BIGINT COMMENT 'field=dataset;ref=eb_dataset'
);
COMMENT ON TABLE t_eb_structofaccount IS 'entity=epm_accountmembertree';

CREATE TABLE t_eb_structofbperiod (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fdimensionid BIGINT COMMENT 'field=dimension;ref=epm_dimension',
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fparentid BIGINT COMMENT 'field=parent;ref=epm_periodmembertree',
  flongnumber VARCHAR(1000),
  flevel INT,
  fdseq INT,
  fisleaf BOOLEAN DEFAULT TRUE,
  fdisable BOOLEAN DEFAULT FALSE,
  fstoragetype VARCHAR(10)
);
COMMENT ON TABLE t_eb_structofbperiod IS 'entity=epm_periodmembertree';

CREATE TABLE t_eb_structoffy (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fdimensionid BIGINT COMMENT 'field=dimension;ref=epm_dimension',
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fparentid BIGINT COMMENT 'field=parent;ref=epm_yearmembertree',
  flongnumber VARCHAR(1000),
  flevel INT,
  fdseq INT,
  fisleaf BOOLEAN DEFAULT TRUE,
  fdisable BOOLEAN DEFAULT FALSE,
  fstoragetype VARCHAR(10)
);
COMMENT ON TABLE t_eb_structoffy IS 'entity=epm_yearmembertree';

CREATE TABLE t_eb_structofperiod (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fdimensionid BIGINT COMMENT 'field=dimension;ref=epm_dimension',
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fparentid BIGINT COMMENT 'field=parent;ref=epm_periodtypemembertree',
  flongnumber VARCHAR(1000),
  flevel INT,
  fdseq INT,
  fisleaf BOOLEAN DEFAULT TRUE,
  fdisable BOOLEAN DEFAULT FALSE,
  fstoragetype VARCHAR(10)
);
COMMENT ON TABLE t_eb_structofperiod IS 'entity=epm_periodtypemembertree';

CREATE TABLE t_eb_structofcurrency (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fdimensionid BIGINT COMMENT 'field=dimension;ref=epm_dimension',
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fparentid BIGINT COMMENT 'field=parent;ref=epm_currencymembertree',
  flongnumber VARCHAR(1000),
  flevel INT,
  fdseq INT,
  fisleaf BOOLEAN DEFAULT TRUE,
  fdisable BOOLEAN DEFAULT FALSE,
  fstoragetype VARCHAR(10)
);
COMMENT ON TABLE t_eb_structofcurrency IS 'entity=epm_currencymembertree';

CREATE TABLE t_eb_structofversion (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fdimensionid BIGINT COMMENT 'field=dimension;ref=epm_dimension',
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fparentid BIGINT COMMENT 'field=parent;ref=epm_versionmembertree',
  flongnumber VARCHAR(1000),
  flevel INT,
  fdseq INT,
  fisleaf BOOLEAN DEFAULT TRUE,
  fdisable BOOLEAN DEFAULT FALSE,
  fstoragetype VARCHAR(10)
);
COMMENT ON TABLE t_eb_structofversion IS 'entity=epm_versionmembertree';

CREATE TABLE t_eb_structofdatetype (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fdimensionid BIGINT COMMENT 'field=dimension;ref=epm_dimension',
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fparentid BIGINT COMMENT 'field=parent;ref=epm_datatypemembertree',
  flongnumber VARCHAR(1000),
  flevel INT,
  fdseq INT,
  fisleaf BOOLEAN DEFAULT TRUE,
  fdisable BOOLEAN DEFAULT FALSE,
  fstoragetype VARCHAR(10)
);
COMMENT ON TABLE t_eb_structofdatetype IS 'entity=epm_datatypemembertree';

CREATE TABLE t_eb_structofaudittrial (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fdimensionid BIGINT COMMENT 'field=dimension;ref=epm_dimension',
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fparentid BIGINT COMMENT 'field=parent;ref=epm_audittrialmembertree',
  flongnumber VARCHAR(1000),
  flevel INT,
  fdseq INT,
  fisleaf BOOLEAN DEFAULT TRUE,
  fdisable BOOLEAN DEFAULT FALSE,
  fstoragetype VARCHAR(10)
);
COMMENT ON TABLE t_eb_structofaudittrial IS 'entity=epm_audittrialmembertree';

CREATE TABLE t_eb_structofchangetype (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fdimensionid BIGINT COMMENT 'field=dimension;ref=epm_dimension',
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fparentid BIGINT COMMENT 'field=parent;ref=epm_changetypemembertree',
  flongnumber VARCHAR(1000),
  flevel INT,
  fdseq INT,
  fisleaf BOOLEAN DEFAULT TRUE,
  fdisable BOOLEAN DEFAULT FALSE,
  fstoragetype VARCHAR(10)
);
COMMENT ON TABLE t_eb_structofchangetype IS 'entity=epm_changetypemembertree';

CREATE TABLE t_eb_structofmetric (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fdimensionid BIGINT COMMENT 'field=dimension;ref=epm_dimension',
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fparentid BIGINT COMMENT 'field=parent;ref=epm_metricmembertree',
  flongnumber VARCHAR(1000),
  flevel INT,
  fdseq INT,
  fisleaf BOOLEAN DEFAULT TRUE,
  fdisable BOOLEAN DEFAULT FALSE,
  fstoragetype VARCHAR(10)
);
COMMENT ON TABLE t_eb_structofmetric IS 'entity=epm_metricmembertree';

CREATE TABLE t_eb_structoficentity (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fdimensionid BIGINT COMMENT 'field=dimension;ref=epm_dimension',
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fparentid BIGINT COMMENT 'field=parent;ref=epm_icmembertree',
  flongnumber VARCHAR(1000),
  flevel INT,
  fdseq INT,
  fisleaf BOOLEAN DEFAULT TRUE,
  fdisable BOOLEAN DEFAULT FALSE,
  fstoragetype VARCHAR(10)
);
COMMENT ON TABLE t_eb_structoficentity IS 'entity=epm_icmembertree';

CREATE TABLE t_eb_structofscenario (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fdimensionid BIGINT COMMENT 'field=dimension;ref=epm_dimension',
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fparentid BIGINT COMMENT 'field=parent;ref=epm_scenariomembertree',
  flongnumber VARCHAR(1000),
  flevel INT,
  fdseq INT,
  fisleaf BOOLEAN DEFAULT TRUE,
  fdisable BOOLEAN DEFAULT FALSE,
  fstoragetype VARCHAR(10)
);
COMMENT ON TABLE t_eb_structofscenario IS 'entity=epm_scenariomembertree';

CREATE TABLE t_eb_structofprocess (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fdimensionid BIGINT COMMENT 'field=dimension;ref=epm_dimension',
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fparentid BIGINT COMMENT 'field=parent;ref=epm_processmembertree',
  flongnumber VARCHAR(1000),
  flevel INT,
  fdseq INT,
  fisleaf BOOLEAN DEFAULT TRUE,
  fdisable BOOLEAN DEFAULT FALSE,
  fstoragetype VARCHAR(10)
);
COMMENT ON TABLE t_eb_structofprocess IS 'entity=epm_processmembertree';

CREATE TABLE t_eb_structofdefined (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fdimensionid BIGINT COMMENT 'field=dimension;ref=epm_dimension',
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fparentid BIGINT COMMENT 'field=parent;ref=epm_userdefinedmembertree',
  flongnumber VARCHAR(1000),
  flevel INT,
  fdseq INT,
  fisleaf BOOLEAN DEFAULT TRUE,
  fdisable BOOLEAN DEFAULT FALSE,
  fstoragetype VARCHAR(10)
);
COMMENT ON TABLE t_eb_structofdefined IS 'entity=epm_userdefinedmembertree';

-- 参数设置：每个体系、参数节点一份 JSON
CREATE TABLE t_eb_paramsetting (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fnodeid BIGINT,
  fparamjson CLOB
);
COMMENT ON TABLE t_eb_paramsetting IS 'entity=eb_paramsetting';

-- 业务模型
CREATE TABLE t_eb_businessmodel (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fnumber VARCHAR(80),
  fname VARCHAR(255)
);

-- 数据集，属于一个业务模型
CREATE TABLE t_eb_dataset (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fbusinessmodelid BIGINT COMMENT 'field=businessmodel;ref=eb_businessmodel'
);

-- 数据集的维度及所用视图；视图为 0 时用维度的基础视图
CREATE TABLE t_eb_datasetdim (
  fentryid BIGINT PRIMARY KEY,
  fid BIGINT,
  fseq INT,
  fdimensionid BIGINT COMMENT 'field=dimension;ref=epm_dimension',
  fviewid BIGINT COMMENT 'field=view;ref=eb_dimensionview'
);
COMMENT ON TABLE t_eb_datasetdim IS 'entry=eb_dataset.dimensionentry';

-- 维度视图；上级为 0 的是基础视图，系统视图（issysview）的成员即维度自身的成员树
CREATE TABLE t_eb_dimensionview (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fdimensionid BIGINT COMMENT 'field=dimension;ref=epm_dimension',
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fparentid BIGINT DEFAULT 0 COMMENT 'field=parent;ref=eb_dimensionview',
  fissysview BOOLEAN DEFAULT FALSE
);

-- 视图成员：视图中的成员树；memberid 为维度成员，上级为本表的行
CREATE TABLE t_eb_viewmember (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fdimensionid BIGINT COMMENT 'field=dimension;ref=epm_dimension',
  fviewid BIGINT COMMENT 'field=view;ref=eb_dimensionview',
  fmemberid BIGINT,
  fparentid BIGINT DEFAULT 0 COMMENT 'field=parent;ref=eb_viewmember',
  fdseq INT,
  fisleaf INT DEFAULT 1
);

-- 自定义属性
CREATE TABLE t_eb_customproperty (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fdimensionid BIGINT COMMENT 'field=dimension;ref=epm_dimension',
  fnumber VARCHAR(80),
  fname VARCHAR(255)
);

-- 自定义属性值
CREATE TABLE t_eb_custompropertyvalue (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fpropertyid BIGINT COMMENT 'field=property;ref=eb_customproperty',
  fnumber VARCHAR(80),
  fname VARCHAR(255)
);

-- 成员所带的自定义属性值
CREATE TABLE t_eb_memberpropvalue (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fmemberid BIGINT,
  fpropvalueid BIGINT COMMENT 'field=propvalue;ref=eb_custompropertyvalue'
);

-- 用户选择：用户在各应用（appid，无应用时为空串）最近选择的体系
CREATE TABLE t_eb_userselect (
  fid BIGINT PRIMARY KEY,
  fuserid BIGINT COMMENT 'field=user;ref=bos_user',
  fappid VARCHAR(80) DEFAULT '',
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model'
);

-- 维度成员权限：用户在体系、业务模型（无则 0）下对维度成员的权限；permval 为 DimMembPermType 位值之和
-- （读 1、写 2、授权 4、管理 8、含下级 16），含下级时无本表行的下级成员沿用此行；某维度在体系、业务模型下有行才受权限控制。
-- 每行是一条权限记录（mainid：用户或用户组 user 在维度短编码串 dimnums 如 !A!B! 上的数据 DATA 或管理 MANAGER 权限）
-- 第 seq 行在第 dimindex 个维度上的成员（ismember 为假时 memberid 是属性值）
CREATE TABLE t_eb_dimmembperm (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fbizmodelid BIGINT DEFAULT 0 COMMENT 'field=bizmodel',
  fdimensionid BIGINT COMMENT 'field=dimension;ref=epm_dimension',
  fuserid BIGINT COMMENT 'field=user;ref=bos_user',
  fmemberid BIGINT,
  fpermval INT DEFAULT 0,
  fmainid BIGINT DEFAULT 0,
  fdimnums VARCHAR(255),
  fpermgroup VARCHAR(10) DEFAULT 'DATA',
  fseq INT DEFAULT 0,
  fdimindex INT DEFAULT 0,
  fismember BOOLEAN DEFAULT TRUE,
  fmodifierid BIGINT,
  fmodifytime TIMESTAMP
);

-- 受成员权限控制的维度：体系中的单个维度（dimnums 为维度编码，bizmodel 0），及业务模型下的授权维度组合（# 连接）
CREATE TABLE t_eb_permctrldim (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fbizmodelid BIGINT DEFAULT 0 COMMENT 'field=bizmodel',
  fdimnums VARCHAR(255)
);

-- 成员权限变更日志：每次保存的权限记录及操作类型（MembPermOpType）
CREATE TABLE t_eb_membpermlog (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fbizmodelid BIGINT DEFAULT 0 COMMENT 'field=bizmodel',
  fdimnums VARCHAR(255),
  fuserid BIGINT,
  fpermgroup VARCHAR(10),
  foptype VARCHAR(20),
  fmodifierid BIGINT,
  fmodifytime TIMESTAMP
);

-- 期间变量
CREATE TABLE t_eb_periodvariable (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fgrouptype VARCHAR(10),
  fdimensionid BIGINT COMMENT 'field=dimension;ref=epm_dimension'
);

-- 体系引入引出日志：type 1 引出、2 引入；status 1 成功、2 进行中、3 失败；url 为引出文件的下载地址
CREATE TABLE t_bgmd_modeltransport_log (
  fid BIGINT PRIMARY KEY,
  fmodelnumber VARCHAR(80),
  fmodelname VARCHAR(255),
  ftype VARCHAR(10),
  fstatus VARCHAR(10),
  fprogress VARCHAR(10),
  fcreater BIGINT COMMENT 'ref=bos_user',
  ferrormessage CLOB,
  furl VARCHAR(500)
);

-- 业务关系日志：validset 为校验设置的 JSON
CREATE TABLE t_eb_businessrelationlog (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fvalidset CLOB
);

-- 预算数据：体系、数据集下按组织、科目、期间、币种存放的数值
CREATE TABLE t_eb_budgetdata (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fdatasetid BIGINT COMMENT 'field=dataset;ref=eb_dataset',
  fentity VARCHAR(80),
  faccount VARCHAR(80),
  fperiod VARCHAR(80),
  fcurrency VARCHAR(80),
  fvalue DECIMAL(28, 10)
);

-- 货币转换方案：把源币种的数据按汇率折成目标币种
CREATE TABLE t_eb_currconvertscheme (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fsrccurrency VARCHAR(80),
  ftgtcurrency VARCHAR(80),
  frate DECIMAL(28, 10)
);

-- 货币转换调整：待重新转换的方案；status 0 待转换、1 转换中、2 失败、3 完成
CREATE TABLE t_eb_currconvertupdate (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fschemeid BIGINT COMMENT 'field=scheme;ref=eb_currconvertscheme',
  fstatus VARCHAR(10),
  fmodifier BIGINT COMMENT 'field=modifier;ref=bos_user',
  fmodifytime TIMESTAMP
);

-- 轻分析数据集的变量：dataset 为轻分析数据集 id
CREATE TABLE t_eb_qinganalysisdsvar (
  fid BIGINT PRIMARY KEY,
  fdatasetid BIGINT COMMENT 'field=dataset',
  fvariableid BIGINT COMMENT 'field=variable;ref=eb_periodvariable'
);

-- 体系下轻分析变量的取值：variablejson 为所选成员 [{id,name,number}]
CREATE TABLE t_eb_qinganalysisdsvarmodel (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fvariableid BIGINT COMMENT 'field=variable;ref=eb_periodvariable',
  fvarnumber VARCHAR(80),
  fdimensionid BIGINT COMMENT 'field=dimension;ref=epm_dimension',
  fvariablejson CLOB
);

-- 检查规则：checkinfluence 为检查控制方式（ExamineBehaviorEnum）
CREATE TABLE t_eb_examine (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fcheckinfluence VARCHAR(10)
);

-- 报表检查结果：每个检查规则、报表流程一行；status 为 ExamineCheckResultEnum 序号，annotation 为批注
CREATE TABLE t_eb_examine_result_report (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fexamineid BIGINT COMMENT 'field=examine;ref=eb_examine',
  freportprocessid BIGINT COMMENT 'field=reportprocess;ref=eb_reportprocess',
  fstatus INT,
  fannotationid BIGINT COMMENT 'field=annotation;ref=eb_examine_annotatio_v1'
);

-- 检查结果批注
CREATE TABLE t_eb_examine_annotatio_v1 (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  freportprocessid BIGINT COMMENT 'field=reportprocess;ref=eb_reportprocess',
  fexamineid BIGINT COMMENT 'field=examine;ref=eb_examine',
  fmodifier BIGINT COMMENT 'field=modifier;ref=bos_user',
  fmodifydate TIMESTAMP,
  fremark VARCHAR(2000)
);

-- 批注互斥：正在批注的报表流程及批注人
CREATE TABLE t_eb_exannotation_mutual (
  fid BIGINT PRIMARY KEY,
  fannotation_process BIGINT,
  fannotation_user BIGINT COMMENT 'field=annotation_user;ref=bos_user'
);

-- 成员引用：资源（resourcetype 为 MemberQuoteResourceEnum 类型编码，resourceid 为资源 id）引用的维度成员
CREATE TABLE t_eb_memberquote (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fbizmodelid BIGINT DEFAULT 0 COMMENT 'field=bizmodel',
  fdimensionid BIGINT COMMENT 'field=dimension;ref=epm_dimension',
  fmemberid BIGINT,
  fresourcetype VARCHAR(40),
  fresourceid BIGINT
);

-- 调整单
CREATE TABLE t_eb_adjustbill (
  fid BIGINT PRIMARY KEY,
  fmodel BIGINT COMMENT 'field=model;ref=epm_model',
  fbillno VARCHAR(80)
);

-- 调整单明细：entity 为调整的组织成员
CREATE TABLE t_eb_adjdetail (
  fentryid BIGINT PRIMARY KEY,
  fid BIGINT,
  fseq INT,
  fentity BIGINT
);
COMMENT ON TABLE t_eb_adjdetail IS 'entry=eb_adjustbill.entryentity';

-- 申报模板：entrycfg 为列配置 JSON（entityinfomap 存数据的表，columns 的维度列有 type、key、dimensionId）
CREATE TABLE t_eb_applytemplate (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fentrycfg CLOB
);

-- 预算控制记录（EB 体系）：orgunitid 为控制的组织成员
CREATE TABLE t_eb_bgcontrolrecord (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT,
  forgunitid BIGINT
);

-- 维度成员映射：业务模型下某维度的映射方案
CREATE TABLE t_eb_dimmembermapping (
  fid BIGINT PRIMARY KEY,
  fmodel BIGINT COMMENT 'field=model;ref=epm_model',
  fbussmodelid BIGINT COMMENT 'field=bussmodel;ref=eb_businessmodel',
  fdim VARCHAR(80)
);

-- 成员映射明细：entrystatus 为 1 时生效
CREATE TABLE t_eb_membermapping (
  fentryid BIGINT PRIMARY KEY,
  fid BIGINT,
  fseq INT,
  fdimmemberid BIGINT,
  fentrystatus CHAR(1)
);
COMMENT ON TABLE t_eb_membermapping IS 'entry=eb_dimmembermapping.entryentity';

-- 预算模板：属于体系下的一个数据集
CREATE TABLE t_eb_templateentity (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fdatasetid BIGINT COMMENT 'field=dataset;ref=eb_dataset',
  ftemplatecatalogid BIGINT COMMENT 'field=templatecatalog;ref=eb_templatecatalog'
);

-- 审批类型：audit_type 0 为按预算模板分配；status 1 启用；curdataversion 为分配记录的当前版本
CREATE TABLE t_eb_approvaltypeentity (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fbizmodelid BIGINT COMMENT 'field=bizmodel;ref=eb_businessmodel',
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fdesc VARCHAR(500),
  faudit_type VARCHAR(10),
  fstatus INT DEFAULT 0,
  fcurdataversion BIGINT DEFAULT 0,
  fcreater BIGINT COMMENT 'field=creater;ref=bos_user',
  fcreatedate TIMESTAMP,
  fmodifier BIGINT COMMENT 'field=modifier;ref=bos_user',
  fmodifydate TIMESTAMP
);

-- 审批类型的分配记录：每个数据版本一组；template 为分配的预算模板；
-- 按组织分配（audittype 1）时另有组织 entity（entitytype 0 组织成员，1 自定义属性值）及其范围 entityrange（RangeEnum 序号）
CREATE TABLE t_eb_approvaltypeentry (
  fentryid BIGINT PRIMARY KEY,
  fid BIGINT,
  fseq INT,
  fdataversion BIGINT DEFAULT 0,
  faudittype VARCHAR(10),
  ftemplateid BIGINT COMMENT 'field=template;ref=eb_templateentity',
  fentityid BIGINT DEFAULT 0 COMMENT 'field=entity',
  fentityrange INT DEFAULT 0,
  fentitytype VARCHAR(10)
);
COMMENT ON TABLE t_eb_approvaltypeentry IS 'entry=eb_approvaltypeentity.entryentity';

-- 编制方案
CREATE TABLE t_eb_rptscheme (
  fid BIGINT PRIMARY KEY,
  fnumber VARCHAR(80),
  fname VARCHAR(255)
);

-- 任务列表：年度、版本、数据类型为维度成员
CREATE TABLE t_eb_tasklist (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fbizmodelid BIGINT COMMENT 'field=bizmodel;ref=eb_businessmodel',
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fdescription VARCHAR(255),
  fyear BIGINT,
  fversion BIGINT,
  fdatatype BIGINT
);

-- 报表流程：一个组织、期间、版本、数据类型下的一张报表；status 为 BgTaskStateEnum 编码（'7' 已编制未提交），
-- approvebill 为所在审批单（0 为无），modifydate 为报表最近修改时间
CREATE TABLE t_eb_reportprocess (
  fid BIGINT PRIMARY KEY,
  fmodel BIGINT COMMENT 'ref=epm_model',
  ftemplate BIGINT COMMENT 'ref=eb_templateentity',
  fentity BIGINT COMMENT 'ref=epm_entitymembertree',
  fyear BIGINT,
  fdatatype BIGINT,
  fversion BIGINT,
  ftask BIGINT COMMENT 'ref=eb_task',
  ftaskprocess BIGINT COMMENT 'ref=eb_taskprocess',
  fstatus VARCHAR(10) DEFAULT '0',
  fsubmitdate TIMESTAMP,
  fsubmituser BIGINT DEFAULT 0,
  fsubmitentity BIGINT DEFAULT 0,
  fapprovebill BIGINT DEFAULT 0,
  fmodifier BIGINT DEFAULT 0,
  fmodifydate TIMESTAMP
);

-- 审批单：一个组织、期间、版本、数据类型下提交审批的报表；billstatus A 暂存、B 已提交、C 已审核；
-- rptprocesstype 1 为任务列表来源（source 为任务列表，否则为编制方案）
CREATE TABLE t_eb_approvebill (
  fid BIGINT PRIMARY KEY,
  fbillno VARCHAR(80),
  fbillstatus CHAR(1) DEFAULT 'A',
  fmodelid BIGINT COMMENT 'ref=epm_model',
  fbizmodelid BIGINT DEFAULT 0,
  feborgid BIGINT COMMENT 'ref=epm_entitymembertree',
  fdim_period BIGINT COMMENT 'ref=epm_periodmembertree',
  fdim_version BIGINT COMMENT 'ref=epm_versionmembertree',
  fdim_datatype BIGINT COMMENT 'ref=epm_datatypemembertree',
  forgviewid BIGINT COMMENT 'ref=eb_dimensionview',
  fsourceid BIGINT COMMENT 'field=source_id',
  frptprocesstype VARCHAR(10) DEFAULT '0',
  fcreaterid BIGINT COMMENT 'ref=bos_user',
  fcreatedate TIMESTAMP,
  fapproveinfo VARCHAR(2000)
);

-- 审批单分录：单据中的报表模板
CREATE TABLE t_eb_approvebillentry (
  fentryid BIGINT PRIMARY KEY,
  fid BIGINT,
  fseq INT,
  ftempid BIGINT COMMENT 'ref=eb_templateentity',
  ftaskprocessid BIGINT DEFAULT 0
);
COMMENT ON TABLE t_eb_approvebillentry IS 'entry=eb_approvebill.entryentity';

-- 审批说明记录：relateid 为报表流程；type 0 为报表当前的审批说明，1 为提交时留存的审批说明
CREATE TABLE t_eb_approveinforecord (
  fid BIGINT PRIMARY KEY,
  frelateid BIGINT,
  ftype VARCHAR(10),
  fsubmittime TIMESTAMP,
  fapproveinfo VARCHAR(2000)
);

-- 驳回意见：每张报表一行；mustreject 必须驳回，curnodeid 驳回时所在节点，rejectnode 驳回到的节点（节点#用户_用户），
-- dealstatus 0 未处理 1 已处理，istemp 0 正式记录，isvalid 1 为当前审批实例的记录
CREATE TABLE t_eb_rejectopinion (
  fid BIGINT PRIMARY KEY,
  fprocessid BIGINT,
  fmustreject CHAR(1) DEFAULT '0',
  fopinion VARCHAR(2000),
  fcurnodeid VARCHAR(80),
  frejectnode VARCHAR(255),
  fdealstatus CHAR(1) DEFAULT '0',
  fuserid BIGINT,
  fcreatetime TIMESTAMP,
  fistemp CHAR(1) DEFAULT '0',
  fisvalid CHAR(1) DEFAULT '1'
);

-- 会审节点暂存的驳回意见
CREATE TABLE t_eb_rejectopiniontmp (
  fid BIGINT PRIMARY KEY,
  fprocessid BIGINT,
  fmustreject CHAR(1) DEFAULT '0',
  fopinion VARCHAR(2000),
  fcurnodeid VARCHAR(80),
  frejectnode VARCHAR(255),
  fuserid BIGINT,
  fcreatetime TIMESTAMP
);

-- 审批单驳回状态：status 1 驳回中、0 已处理；processid 为按报表驳回的报表流程，0 为整单驳回
CREATE TABLE t_eb_approvebillrejectstatus (
  fid BIGINT PRIMARY KEY,
  fbillid BIGINT,
  fstatus CHAR(1),
  fprocessid BIGINT DEFAULT 0,
  fuserid BIGINT,
  fcreatetime TIMESTAMP
);

-- 本地审核记录：type 0 驳回、1 审核通过、2 提交说明、3 审批说明
CREATE TABLE t_eb_localapproverecord (
  fid BIGINT PRIMARY KEY,
  fprocessid BIGINT,
  ftype VARCHAR(10),
  fopinion VARCHAR(2000),
  fapprovetime TIMESTAMP,
  fuserid BIGINT,
  fmainjob VARCHAR(255)
);

-- 审批单已读记录
CREATE TABLE t_eb_approvebillread (
  fid BIGINT PRIMARY KEY,
  fbillid BIGINT,
  fuserid BIGINT
);

-- 管理模式：体系由该用户进入管理模式维护中
CREATE TABLE t_eb_adminmode (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT,
  fuserid BIGINT
);

-- 模板分类；上级为 0 的是根分类
CREATE TABLE t_eb_templatecatalog (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fparentid BIGINT DEFAULT 0 COMMENT 'field=parent'
);

-- 规则执行范围
CREATE TABLE t_eb_executecaserange (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fbusinessmodelid BIGINT COMMENT 'field=businessmodel;ref=eb_businessmodel',
  fnumber VARCHAR(80),
  fname VARCHAR(255)
);

-- 子模型维度的同步状态（1-4，主子模型同步写入）
ALTER TABLE t_eb_dimension ADD COLUMN fsyncstatus VARCHAR(10);

-- 主子模型：子模型（number 为其 shownumber）的维度控制设置；controltype 为受控维度编码，逗号分隔
CREATE TABLE t_eb_mainsubmodel_base (
  fid BIGINT PRIMARY KEY,
  fnumber VARCHAR(80),
  fcontroldim BOOLEAN DEFAULT FALSE,
  fcontrolrange VARCHAR(10),
  fcontroltype VARCHAR(2000)
);

-- 度量的数据类型（MetricDataTypeEnum 序号）及小数位数
ALTER TABLE t_eb_structofmetric ADD COLUMN fdatatype VARCHAR(10);
ALTER TABLE t_eb_structofmetric ADD COLUMN fdecimalnum INT;

-- 业务规则；bizmodels 为规则所属数据集的 id，rulebatch 为批次（0 为主模型自身的规则），syncstatus 为同步状态（2 为主模型已删除）
CREATE TABLE t_eb_bizruleset (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fbizmodels VARCHAR(255),
  fgroupid BIGINT DEFAULT 0,
  fbizctrlrangeid BIGINT DEFAULT 0,
  frulebatch BIGINT DEFAULT 0,
  fsyncstatus VARCHAR(10) DEFAULT '1',
  fperiodoffset VARCHAR(80)
);

-- 主子模型同步记录：主模型的数据（entitynumber 实体的 sourceid 行）同步到子模型的日期与状态
CREATE TABLE t_eb_mainsubmodel_sync (
  fid BIGINT PRIMARY KEY,
  fsubmodelnumber VARCHAR(80),
  fentitynumber VARCHAR(80),
  fsourceid BIGINT,
  fsyncdate TIMESTAMP,
  fsyncstatus VARCHAR(10)
);

-- 组织成员的默认执行人与负责人（任务分解时带出）
ALTER TABLE t_eb_structofent ADD COLUMN fexecutorid BIGINT COMMENT 'field=executor;ref=bos_user';
ALTER TABLE t_eb_structofent ADD COLUMN fownerid BIGINT COMMENT 'field=owner;ref=bos_user';

-- 任务包的接收人：receivertype 为 UserTypeEnum 编码，receiveruser 为用户或用户组 id
CREATE TABLE t_eb_tasklistreceiver (
  fentryid BIGINT PRIMARY KEY,
  fid BIGINT,
  fseq INT,
  freceivertype VARCHAR(40),
  freceiveruser BIGINT COMMENT 'ref=bos_user'
);
COMMENT ON TABLE t_eb_tasklistreceiver IS 'entry=eb_tasklist.receiver';

-- 任务：属于一个任务包，按 taskseq 排序
CREATE TABLE t_eb_task (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  ftasklistid BIGINT COMMENT 'field=tasklist;ref=eb_tasklist',
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  ftaskseq INT
);

-- 任务所含的报表模板
CREATE TABLE t_eb_tasktemplate (
  fentryid BIGINT PRIMARY KEY,
  fid BIGINT,
  fseq INT,
  ftemplateid BIGINT COMMENT 'field=template;ref=eb_templateentity'
);
COMMENT ON TABLE t_eb_tasktemplate IS 'entry=eb_task.templateentry';

-- 任务分解：某任务下达到组织的记录；parentdecompose 为上级分解（顶层为 0），longnumber 为各级组织编码加“|”连接；status 为 TaskDecomposeStatus
CREATE TABLE t_eb_taskdecompose (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  ftaskid BIGINT COMMENT 'field=task;ref=eb_task',
  forgid BIGINT COMMENT 'field=org;ref=epm_entitymembertree',
  forgviewid BIGINT COMMENT 'field=orgview;ref=eb_dimensionview',
  fstatus VARCHAR(10),
  fmanagerid BIGINT COMMENT 'field=manager;ref=bos_user',
  fmodifierid BIGINT COMMENT 'field=modifier;ref=bos_user',
  fmodifydate TIMESTAMP,
  fparentdecompose BIGINT DEFAULT 0,
  flongnumber VARCHAR(1000)
);
COMMENT ON TABLE t_eb_taskdecompose IS 'entity=eb_taskdecompose_entity';

-- 任务分解的执行人
CREATE TABLE t_eb_taskdecompose_exec (
  fentryid BIGINT PRIMARY KEY,
  fid BIGINT,
  fbasedataid BIGINT COMMENT 'field=fbasedataid;ref=bos_user'
);
COMMENT ON TABLE t_eb_taskdecompose_exec IS 'entry=eb_taskdecompose_entity.executors';

-- 任务分解的负责人（监督人）
CREATE TABLE t_eb_taskdecompose_sup (
  fentryid BIGINT PRIMARY KEY,
  fid BIGINT,
  fbasedataid BIGINT COMMENT 'field=fbasedataid;ref=bos_user'
);
COMMENT ON TABLE t_eb_taskdecompose_sup IS 'entry=eb_taskdecompose_entity.supervisors';

-- 任务下达记录：分解下达时记下的组织及其长编码
CREATE TABLE t_eb_taskdecomposerecord (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  ftaskid BIGINT COMMENT 'field=task;ref=eb_task',
  forgid BIGINT COMMENT 'field=org;ref=epm_entitymembertree',
  flongnumber VARCHAR(1000),
  fdispatcherid BIGINT COMMENT 'field=dispatcher;ref=bos_user',
  fdispatchdate TIMESTAMP
);

-- 任务过程：任务在一个组织上的一个模板（tempseq 为模板在任务中的次序），带执行人与负责人
CREATE TABLE t_eb_taskprocess (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  ftaskid BIGINT COMMENT 'field=task;ref=eb_task',
  forgid BIGINT COMMENT 'field=org;ref=epm_entitymembertree',
  ftemplateid BIGINT COMMENT 'field=template;ref=eb_templateentity',
  ftempseq INT,
  fentityviewid BIGINT COMMENT 'field=entityview;ref=eb_dimensionview',
  flongnumber VARCHAR(1000)
);

CREATE TABLE t_eb_taskprocess_exec (
  fentryid BIGINT PRIMARY KEY,
  fid BIGINT,
  fbasedataid BIGINT COMMENT 'field=fbasedataid;ref=bos_user'
);
COMMENT ON TABLE t_eb_taskprocess_exec IS 'entry=eb_taskprocess.executors';

CREATE TABLE t_eb_taskprocess_sup (
  fentryid BIGINT PRIMARY KEY,
  fid BIGINT,
  fbasedataid BIGINT COMMENT 'field=fbasedataid;ref=bos_user'
);
COMMENT ON TABLE t_eb_taskprocess_sup IS 'entry=eb_taskprocess.supervisors';

-- 引出文件下载列表：体系下各用户引出生成的文件
CREATE TABLE t_eb_exportfilelist (
  fid BIGINT PRIMARY KEY,
  fmodel BIGINT COMMENT 'ref=epm_model',
  fcreater BIGINT COMMENT 'ref=bos_user',
  fname VARCHAR(255)
);

-- 待清理的临时文件：引出生成的下载文件，timeout 秒后清理
CREATE TABLE t_eb_tempfilecheck (
  fid BIGINT PRIMARY KEY,
  furl VARCHAR(1000),
  fformid VARCHAR(80),
  fappnum VARCHAR(40),
  ftimeout INT,
  fcreatetime TIMESTAMP
);

-- 体系管理员设置：每个体系一行，分录为管理员用户或用户组（etype 为 UserTypeEnum 编码）
CREATE TABLE t_epm_modelperm (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model'
);

CREATE TABLE t_epm_modelpermentry (
  fentryid BIGINT PRIMARY KEY,
  fid BIGINT,
  fseq INT,
  fetype VARCHAR(40),
  feusers BIGINT COMMENT 'field=eusers;ref=bos_user'
);
COMMENT ON TABLE t_epm_modelpermentry IS 'entry=epm_modelperm.modelpermentry';

-- 任务转交记录：转交人把任务交给接收人（executor）；billstatus A 为待接收
CREATE TABLE t_eb_tasktransfer_record (
  fid BIGINT PRIMARY KEY,
  fbillno VARCHAR(80),
  fbillstatus VARCHAR(10),
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fperiodid BIGINT COMMENT 'field=period;ref=epm_periodmembertree',
  fexecutorid BIGINT COMMENT 'field=executor;ref=bos_user',
  ftransfer_userid BIGINT COMMENT 'field=transfer_user;ref=bos_user',
  ftransfer_reason VARCHAR(1000),
  ftransfer_date TIMESTAMP
);

-- 转交的任务：任务包、任务、任务状态、组织及起止日期
CREATE TABLE t_eb_tasktransfer_entry (
  fentryid BIGINT PRIMARY KEY,
  fid BIGINT,
  fseq INT,
  ftask_packageid BIGINT COMMENT 'field=task_package;ref=eb_tasklist',
  ftaskid BIGINT COMMENT 'field=task;ref=eb_task',
  ftaskstate VARCHAR(10),
  fentityid BIGINT COMMENT 'field=entity;ref=epm_entitymembertree',
  fstart_date TIMESTAMP,
  fend_date TIMESTAMP
);
COMMENT ON TABLE t_eb_tasktransfer_entry IS 'entry=eb_tasktransfer_record.entryentity';

-- 预算控制预警数据（预警方案 bgc_controlwarnningscheme 的数据源）：体系、组织、科目的预算数与执行情况；执行率 rate 为执行数/预算数
CREATE TABLE t_bgc_controlwarnningscheme (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  forgid BIGINT COMMENT 'field=org;ref=epm_entitymembertree',
  faccountid BIGINT COMMENT 'field=account;ref=epm_accountmembertree',
  fbudget DECIMAL(23,4) DEFAULT 0,
  factual DECIMAL(23,4) DEFAULT 0,
  foccupation DECIMAL(23,4) DEFAULT 0,
  fexecute DECIMAL(23,4) DEFAULT 0,
  fbalance DECIMAL(23,4) DEFAULT 0,
  frate DECIMAL(23,6) DEFAULT 0
);

-- 预警单：一次预警（logid）发给一个接收人的一行预警数据
CREATE TABLE t_bgc_warningreport (
  fid BIGINT PRIMARY KEY,
  flogid BIGINT,
  fschemeid BIGINT COMMENT 'field=scheme;ref=bgc_controlwarnningscheme',
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  forgid BIGINT COMMENT 'field=org;ref=epm_entitymembertree',
  faccountid BIGINT COMMENT 'field=account;ref=epm_accountmembertree',
  fbudget DECIMAL(23,4) DEFAULT 0,
  factual DECIMAL(23,4) DEFAULT 0,
  foccupation DECIMAL(23,4) DEFAULT 0,
  fexecute DECIMAL(23,4) DEFAULT 0,
  fbalance DECIMAL(23,4) DEFAULT 0,
  frate DECIMAL(23,6) DEFAULT 0,
  freceiverid BIGINT COMMENT 'field=receiver;ref=bos_user'
);

-- 预警接收人映射
CREATE TABLE t_bgc_recipientmapping (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fnumber VARCHAR(80),
  fname VARCHAR(255)
);

-- 预警接收人映射分录：组织及是否启用
CREATE TABLE t_bgc_recipientmappingentry (
  fentryid BIGINT PRIMARY KEY,
  fid BIGINT,
  fseq INT,
  forgtypeitem VARCHAR(80),
  fbgorgviewid BIGINT COMMENT 'field=bgorgview;ref=eb_dimensionview',
  forgid BIGINT COMMENT 'field=org;ref=epm_entitymembertree',
  fstatus BOOLEAN DEFAULT TRUE
);
COMMENT ON TABLE t_bgc_recipientmappingentry IS 'entry=bgc_recipientmapping.entryentity';

-- 预警接收人映射分录的人员（多选基础资料）
CREATE TABLE t_bgc_recipientmappingperson (
  fentryid BIGINT PRIMARY KEY,
  fid BIGINT,
  fseq INT,
  fbasedataid BIGINT COMMENT 'field=fbasedataid;ref=bos_user'
);
COMMENT ON TABLE t_bgc_recipientmappingperson IS 'entry=bgc_recipientmapping.entryentity.person';

-- 日志标识：按组编码配置的标识值（如云之家公共号）
CREATE TABLE t_eb_logsign (
  fid BIGINT PRIMARY KEY,
  fgroupnum VARCHAR(80),
  fsign VARCHAR(255)
);

-- 预警规则条件（过滤表格的字段）：余额、实际数、占用数、执行数，执行率与时间进度比较
CREATE TABLE t_bgc_warningrulecondition (
  fid BIGINT PRIMARY KEY,
  fbalance DECIMAL(23,4),
  factual DECIMAL(23,4),
  foccupation DECIMAL(23,4),
  fexecute DECIMAL(23,4),
  frate DECIMAL(23,6) COMMENT 'field=rate.time_plan'
);

-- 数据固化方案
CREATE TABLE t_bgmd_datalockcase (
  fid BIGINT PRIMARY KEY,
  fname VARCHAR(255),
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fbizmodelid BIGINT COMMENT 'field=bizmodel;ref=eb_businessmodel',
  fentityviewid BIGINT COMMENT 'field=entityview;ref=eb_dimensionview'
);

-- 数据固化方案的期间（多选基础资料）
CREATE TABLE t_bgmd_datalockcaseperiod (
  fentryid BIGINT PRIMARY KEY,
  fid BIGINT,
  fseq INT,
  fbasedataid BIGINT COMMENT 'field=fbasedataid;ref=epm_periodmembertree'
);
COMMENT ON TABLE t_bgmd_datalockcaseperiod IS 'entry=bgmd_datalockcase.period';

-- 数据固化方案的版本（多选基础资料）
CREATE TABLE t_bgmd_datalockcaseversion (
  fentryid BIGINT PRIMARY KEY,
  fid BIGINT,
  fseq INT,
  fbasedataid BIGINT COMMENT 'field=fbasedataid;ref=epm_versionmembertree'
);
COMMENT ON TABLE t_bgmd_datalockcaseversion IS 'entry=bgmd_datalockcase.version';

-- 数据固化方案的数据类型（多选基础资料）
CREATE TABLE t_bgmd_datalockcasedatatype (
  fentryid BIGINT PRIMARY KEY,
  fid BIGINT,
  fseq INT,
  fbasedataid BIGINT COMMENT 'field=fbasedataid;ref=epm_datatypemembertree'
);
COMMENT ON TABLE t_bgmd_datalockcasedatatype IS 'entry=bgmd_datalockcase.datatype';

-- 数据固化方案的审计线索（多选基础资料）
CREATE TABLE t_bgmd_datalockcaseaudittrail (
  fentryid BIGINT PRIMARY KEY,
  fid BIGINT,
  fseq INT,
  fbasedataid BIGINT COMMENT 'field=fbasedataid;ref=epm_audittrialmembertree'
);
COMMENT ON TABLE t_bgmd_datalockcaseaudittrail IS 'entry=bgmd_datalockcase.audittrail';

-- 数据固化明细：方案下各组织固化的期间
CREATE TABLE t_bgmd_datalockcasedetail (
  fid BIGINT PRIMARY KEY,
  fentity VARCHAR(80),
  fperiod VARCHAR(80),
  fcaseid BIGINT COMMENT 'field=case;ref=bgmd_datalockcase'
);

-- 报表流程的模板类型（eb_templateentity 为预算模板）及所在编制方案（任务报表为 0）
ALTER TABLE t_eb_reportprocess ADD COLUMN ftemplatetype VARCHAR(80) DEFAULT 'eb_templateentity';
ALTER TABLE t_eb_reportprocess ADD COLUMN frptscheme BIGINT DEFAULT 0 COMMENT 'ref=eb_rptscheme';

-- 报表流程的执行人
CREATE TABLE t_eb_reportprocess_exec (
  fentryid BIGINT PRIMARY KEY,
  fid BIGINT,
  fbasedataid BIGINT COMMENT 'field=fbasedataid;ref=bos_user'
);
COMMENT ON TABLE t_eb_reportprocess_exec IS 'entry=eb_reportprocess.executors';

-- 报表流程的负责人
CREATE TABLE t_eb_reportprocess_sup (
  fentryid BIGINT PRIMARY KEY,
  fid BIGINT,
  fseq INT,
  fsupervisor BIGINT COMMENT 'field=supervisor;ref=bos_user'
);
COMMENT ON TABLE t_eb_reportprocess_sup IS 'entry=eb_reportprocess.entryentity';

-- 任务的启用状态：'0' 为已禁用
ALTER TABLE t_eb_task ADD COLUMN fenable CHAR(1) DEFAULT '1';

-- 审批单所用的审批类型，及提交时该类型分配记录的数据版本
ALTER TABLE t_eb_approvebill ADD COLUMN fapprovetype BIGINT DEFAULT 0 COMMENT 'ref=eb_approvaltypeentity';
ALTER TABLE t_eb_approvebill ADD COLUMN fapprovetypeversion BIGINT DEFAULT 0;

-- 任务的截止日期（任务监控据此判断逾期）
ALTER TABLE t_eb_task ADD COLUMN fenddate TIMESTAMP;

-- 任务的开始日期
ALTER TABLE t_eb_task ADD COLUMN fstartdate TIMESTAMP;

-- 任务下达设置：任务下达到的组织（distorg）及其执行人、监督人
CREATE TABLE t_eb_taskdispatchsave (
  fid BIGINT PRIMARY KEY,
  ftaskid BIGINT COMMENT 'ref=eb_task',
  fdistorg BIGINT COMMENT 'ref=epm_entitymembertree'
);

CREATE TABLE t_eb_taskdispatchsave_exec (
  fentryid BIGINT PRIMARY KEY,
  fid BIGINT,
  fbasedataid BIGINT COMMENT 'field=fbasedataid;ref=bos_user'
);
COMMENT ON TABLE t_eb_taskdispatchsave_exec IS 'entry=eb_taskdispatchsave.executors';

CREATE TABLE t_eb_taskdispatchsave_sup (
  fentryid BIGINT PRIMARY KEY,
  fid BIGINT,
  fseq INT,
  fsupervisor BIGINT COMMENT 'ref=bos_user'
);
COMMENT ON TABLE t_eb_taskdispatchsave_sup IS 'entry=eb_taskdispatchsave.entryentity';

-- 检查规则的公式：左方科目（编码，逗号分隔）之和 operator（=、>、<、>=、<=、<>）右方科目之和
CREATE TABLE t_eb_examineformula (
  fid BIGINT PRIMARY KEY,
  fexamineid BIGINT COMMENT 'field=examine;ref=eb_examine',
  fleftaccount VARCHAR(255),
  foperator VARCHAR(10),
  frightaccount VARCHAR(255)
);

-- 数据集分类：上级为 0 的是根分类
CREATE TABLE t_eb_datasetcatalog (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fparentid BIGINT DEFAULT 0 COMMENT 'field=parent',
  fcreatetime TIMESTAMP
);

-- 数据集成方案：type 为 input（采集）或 output（输出）；status 是否启用；triggerid 为集成触发器
CREATE TABLE t_eb_integration (
  fid BIGINT PRIMARY KEY,
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fmodelid BIGINT COMMENT 'ref=epm_model',
  fdatasetid BIGINT COMMENT 'ref=eb_dataset',
  ftype VARCHAR(20),
  fstatus BOOLEAN DEFAULT FALSE,
  ftriggerid VARCHAR(80)
);

-- 方案的维度映射：采集时源维度 dimsource 映射到体系维度 dimtarget，输出时体系维度 dimsource 映射到目标字段 dimtarget
CREATE TABLE t_eb_integration_dimmap (
  fentryid BIGINT PRIMARY KEY,
  fid BIGINT,
  fseq INT,
  fdimsource VARCHAR(80),
  fdimtarget VARCHAR(80)
);
COMMENT ON TABLE t_eb_integration_dimmap IS 'entry=eb_integration.dimmapentity';

-- 采集方案从源系统取到的数据：dimvalues 为“源维度=成员编码”以 ; 分隔
CREATE TABLE t_eb_integration_srcdata (
  fid BIGINT PRIMARY KEY,
  fintegrationid BIGINT COMMENT 'field=integration;ref=eb_integration',
  fdimvalues VARCHAR(1000),
  fvalue DECIMAL(28, 10)
);

-- 输出方案写出的数据：dimvalues 为“目标字段=成员编码”以 ; 分隔
CREATE TABLE t_eb_integration_outdata (
  fid BIGINT PRIMARY KEY,
  fintegrationid BIGINT COMMENT 'field=integration;ref=eb_integration',
  fdimvalues VARCHAR(1000),
  fvalue DECIMAL(28, 10)
);

-- 数据集成保存的查询条件：queryjson 为各维度所选成员；defaultshowstatus 为打开过滤页面时默认带出
CREATE TABLE t_eb_integration_query (
  fid BIGINT PRIMARY KEY,
  fintegrationid BIGINT,
  fname VARCHAR(255),
  fqueryjson CLOB,
  fisdeletedata BOOLEAN DEFAULT FALSE,
  fdefaultshowstatus BOOLEAN DEFAULT FALSE
);

-- 数据集成执行日志：status 1 成功、2 部分失败；scope 为执行范围“维度名：成员,…”以全角分号分隔
CREATE TABLE t_eb_integration_log (
  fid BIGINT PRIMARY KEY,
  fintegrationid BIGINT COMMENT 'field=integration;ref=eb_integration',
  fstatus VARCHAR(10),
  fsuccesscount INT,
  ffailcount INT,
  fscope VARCHAR(2000),
  fdeletedatainfo VARCHAR(255),
  fcreatorid BIGINT COMMENT 'field=creator;ref=bos_user',
  fcreatetime TIMESTAMP
);

-- 数据集成执行失败的行及原因
CREATE TABLE t_eb_integration_logdet (
  fid BIGINT PRIMARY KEY,
  flogid BIGINT,
  fintegrationid BIGINT,
  fdimvalues VARCHAR(1000),
  fmessage VARCHAR(1000)
);

-- 编制方案：所属体系、业务模型（bizrange）、组织视图；applyscope 应用范围，status 启用
ALTER TABLE t_eb_rptscheme ADD COLUMN fmodelid BIGINT COMMENT 'field=model;ref=epm_model';
ALTER TABLE t_eb_rptscheme ADD COLUMN fbizrangeid BIGINT COMMENT 'field=bizrange;ref=eb_businessmodel';
ALTER TABLE t_eb_rptscheme ADD COLUMN forgviewid BIGINT COMMENT 'field=orgview;ref=eb_dimensionview';
ALTER TABLE t_eb_rptscheme ADD COLUMN fapplyscope VARCHAR(10);
ALTER TABLE t_eb_rptscheme ADD COLUMN fstatus BOOLEAN;
ALTER TABLE t_eb_rptscheme ADD COLUMN fdescription VARCHAR(255);
ALTER TABLE t_eb_rptscheme ADD COLUMN fcreatorid BIGINT COMMENT 'field=creator;ref=bos_user';
ALTER TABLE t_eb_rptscheme ADD COLUMN fcreatetime TIMESTAMP;
ALTER TABLE t_eb_rptscheme ADD COLUMN fmodifierid BIGINT COMMENT 'field=modifier;ref=bos_user';
ALTER TABLE t_eb_rptscheme ADD COLUMN fmodifytime TIMESTAMP;
ALTER TABLE t_eb_rptscheme ADD COLUMN fseq INT;

-- 编制方案的模板分配组织：templatetype 0 预算模板（template），1 申报模板（applytemplate）；orgrange 为组织范围（RangeEnum 值）
CREATE TABLE t_eb_templateorg (
  fid BIGINT PRIMARY KEY,
  fschemeid BIGINT COMMENT 'field=scheme;ref=eb_rptscheme',
  ftemplatetype VARCHAR(10),
  ftemplateid BIGINT COMMENT 'field=template;ref=eb_templateentity',
  fapplytemplateid BIGINT COMMENT 'field=applytemplate;ref=eb_applytemplate',
  forgid BIGINT COMMENT 'field=org;ref=epm_entitymembertree',
  forgrange VARCHAR(10),
  fallocatorid BIGINT COMMENT 'field=allocator;ref=bos_user',
  fallocatetime TIMESTAMP,
  fseq INT
);

-- 编制方案的下达记录：下达到的年度、数据类型、版本
CREATE TABLE t_eb_schemeassign (
  fid BIGINT PRIMARY KEY,
  fschemeid BIGINT COMMENT 'field=scheme;ref=eb_rptscheme',
  fyear BIGINT COMMENT 'ref=epm_yearmembertree',
  fdatatype BIGINT COMMENT 'ref=epm_datatypemembertree',
  fversion BIGINT COMMENT 'ref=epm_versionmembertree'
);

-- 申报单：编制方案下申报模板在组织（及范围）上填报的申报数据
CREATE TABLE t_eb_applybill (
  fid BIGINT PRIMARY KEY,
  fschemeid BIGINT COMMENT 'field=scheme;ref=eb_rptscheme',
  fapplytemplateid BIGINT COMMENT 'field=applytemplate;ref=eb_applytemplate',
  forgid BIGINT COMMENT 'field=org;ref=epm_entitymembertree',
  forgrange VARCHAR(10)
);

-- 业务规则与模板的关系：模板的数据集即规则所属数据集（bizruleset.bizmodels）
CREATE TABLE t_eb_rulerelation (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fbizrangeid BIGINT COMMENT 'field=bizrange;ref=eb_businessmodel',
  fruleid BIGINT COMMENT 'field=rule;ref=eb_bizruleset',
  ftemplateid BIGINT COMMENT 'field=template;ref=eb_templateentity'
);

-- 数据集所属的数据集分类及创建时间
ALTER TABLE t_eb_dataset ADD COLUMN fcatalogid BIGINT DEFAULT 0 COMMENT 'field=catalog';
ALTER TABLE t_eb_dataset ADD COLUMN fcreatedate TIMESTAMP;

-- 检查规则的公式（[维度编码].[成员编码]、[Template].[模板id]）、主维度（维度id-维度编码，空为科目）、业务模型及检查分类
ALTER TABLE t_eb_examine ADD COLUMN fformula VARCHAR(2000);
ALTER TABLE t_eb_examine ADD COLUMN fmaindimension VARCHAR(100);
ALTER TABLE t_eb_examine ADD COLUMN fbusinessmodelid BIGINT COMMENT 'field=businessmodel;ref=eb_businessmodel';
ALTER TABLE t_eb_examine ADD COLUMN fcategoryid BIGINT COMMENT 'field=category;ref=eb_examinecategory';

-- 检查分类：level 1 为根分类（上级 0），3 级分类挂在业务模型下
CREATE TABLE t_eb_examinecategory (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fcode VARCHAR(80),
  fname VARCHAR(255),
  flevel INT,
  fparentid BIGINT DEFAULT 0 COMMENT 'field=parent;ref=eb_examinecategory',
  fisleaf INT DEFAULT 1,
  fbusinessmodelid BIGINT COMMENT 'field=businessmodel;ref=eb_businessmodel',
  fcreaterid BIGINT COMMENT 'field=creater;ref=bos_user',
  fcreatedate TIMESTAMP
);

-- 成员来源（1 为分析视图/虚拟成员）、简称；组织是否内部交易成员
ALTER TABLE t_eb_structofent ADD COLUMN fmembersource VARCHAR(10) DEFAULT '0';
ALTER TABLE t_eb_structofent ADD COLUMN fsimplename VARCHAR(255);
ALTER TABLE t_eb_structofent ADD COLUMN fisoffsetentry BOOLEAN DEFAULT FALSE;
ALTER TABLE t_eb_structofdefined ADD COLUMN fmembersource VARCHAR(10) DEFAULT '0';
ALTER TABLE t_eb_structofdefined ADD COLUMN fsimplename VARCHAR(255);
ALTER TABLE t_eb_structofaccount ADD COLUMN fmembersource VARCHAR(10) DEFAULT '0';

-- 视图成员的编码、名称、级次、来源、简称及是否内部交易成员
ALTER TABLE t_eb_viewmember ADD COLUMN fnumber VARCHAR(80);
ALTER TABLE t_eb_viewmember ADD COLUMN fname VARCHAR(255);
ALTER TABLE t_eb_viewmember ADD COLUMN flevel INT;
ALTER TABLE t_eb_viewmember ADD COLUMN fmembersource VARCHAR(10) DEFAULT '0';
ALTER TABLE t_eb_viewmember ADD COLUMN fsimplename VARCHAR(255);
ALTER TABLE t_eb_viewmember ADD COLUMN fisoffsetentry BOOLEAN DEFAULT FALSE;

-- 组织视图编辑的数据：视图所含成员（memberid），range 为卷入范围，level 为展开层级，curlevel 为成员级次，source 1 为预置
CREATE TABLE t_eb_organizationview (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model'
);

CREATE TABLE t_eb_organizationviewentry (
  fentryid BIGINT PRIMARY KEY,
  fid BIGINT,
  fseq INT,
  fmemberid BIGINT,
  fvnumber VARCHAR(80),
  fvname VARCHAR(255),
  frange VARCHAR(10),
  flevel INT,
  fcurlevel INT,
  fsource VARCHAR(10)
);
COMMENT ON TABLE t_eb_organizationviewentry IS 'entry=eb_organizationview.entryentity';

-- 预算模板的类型（BgTemplateTypeEnum 编码：1 定段式、2 动态）
ALTER TABLE t_eb_templateentity ADD COLUMN ftemplatetype VARCHAR(10) DEFAULT '1';

-- 模板展示的维度成员：location 为 page（页面维，组织、期间、数据类型、版本取报表流程的成员）、viewpoint（隐藏维）
-- 或 area（起始单元格为 area 的数据区域的行列成员）；range 为 RangeEnum 序号
CREATE TABLE t_eb_templatemember (
  fentryid BIGINT PRIMARY KEY,
  fid BIGINT,
  fseq INT,
  flocation VARCHAR(20),
  farea VARCHAR(20) DEFAULT '',
  fdimensionid BIGINT COMMENT 'field=dimension;ref=epm_dimension',
  fmember VARCHAR(80),
  frange INT DEFAULT 10
);
COMMENT ON TABLE t_eb_templatemember IS 'entry=eb_templateentity.memberentry';
