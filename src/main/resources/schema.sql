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
-- （读 1、写 2、授权 4、管理 8、含下级 16），含下级时无本表行的下级成员沿用此行；某维度在体系、业务模型下有行才受权限控制
CREATE TABLE t_eb_dimmembperm (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fbizmodelid BIGINT DEFAULT 0 COMMENT 'field=bizmodel',
  fdimensionid BIGINT COMMENT 'field=dimension;ref=epm_dimension',
  fuserid BIGINT COMMENT 'field=user;ref=bos_user',
  fmemberid BIGINT,
  fpermval INT DEFAULT 0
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
  fdatasetid BIGINT COMMENT 'field=dataset;ref=eb_dataset'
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

-- 审批类型的分配记录：每个数据版本一组；template 为分配的预算模板
CREATE TABLE t_eb_approvaltypeentry (
  fentryid BIGINT PRIMARY KEY,
  fid BIGINT,
  fseq INT,
  fdataversion BIGINT DEFAULT 0,
  faudittype VARCHAR(10),
  ftemplateid BIGINT COMMENT 'field=template;ref=eb_templateentity'
);
COMMENT ON TABLE t_eb_approvaltypeentry IS 'entry=eb_approvaltypeentity.entryentity';
