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
  fisleaf BOOLEAN DEFAULT TRUE,
  fdisable BOOLEAN DEFAULT FALSE,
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
  fisleaf BOOLEAN DEFAULT TRUE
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

-- 成员引用：资源（类型 resourcetype，如 datalock）引用的维度成员
CREATE TABLE t_eb_memberquote (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fbizmodelid BIGINT DEFAULT 0 COMMENT 'field=bizmodel',
  fdimensionid BIGINT COMMENT 'field=dimension;ref=epm_dimension',
  fmemberid BIGINT,
  fresourcetype VARCHAR(40),
  fresourceid BIGINT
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
