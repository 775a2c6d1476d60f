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

-- 组织成员的默认执行人与负责人（任务分解时带出）
ALTER TABLE t_eb_structofent ADD COLUMN fexecutorid BIGINT COMMENT 'field=executor;ref=bos_user';
ALTER TABLE t_eb_structofent ADD COLUMN fownerid BIGINT COMMENT 'field=owner;ref=bos_user';

-- 报表模板
CREATE TABLE t_eb_templateentity (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fnumber VARCHAR(80),
  fname VARCHAR(255)
);

-- 任务包（任务列表）；bizmodel 为所属业务模型
CREATE TABLE t_eb_tasklist (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  fbizmodelid BIGINT COMMENT 'field=bizmodel;ref=eb_businessmodel',
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fdescription VARCHAR(255)
);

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

-- 任务过程：任务在一个组织上的执行，带执行人与负责人
CREATE TABLE t_eb_taskprocess (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  ftaskid BIGINT COMMENT 'field=task;ref=eb_task',
  fentityid BIGINT COMMENT 'field=entity;ref=epm_entitymembertree',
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

-- 报表流程：任务过程中一张报表模板的填报，status 为 BgTaskStateEnum 编码
CREATE TABLE t_eb_reportprocess (
  fid BIGINT PRIMARY KEY,
  fmodelid BIGINT COMMENT 'field=model;ref=epm_model',
  ftaskid BIGINT COMMENT 'field=task;ref=eb_task',
  fentityid BIGINT COMMENT 'field=entity;ref=epm_entitymembertree',
  ftemplateid BIGINT COMMENT 'field=template;ref=eb_templateentity',
  ftaskprocessid BIGINT COMMENT 'field=taskprocess;ref=eb_taskprocess',
  fstatus VARCHAR(10)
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
