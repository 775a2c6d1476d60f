-- Stands in for the platform's own tables: users and their jobs, administrative organisations.
CREATE TABLE t_bos_adminorg (
  fid BIGINT PRIMARY KEY,
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fparentid BIGINT COMMENT 'field=parent;ref=bos_adminorg'
);

CREATE TABLE t_bos_user (
  fid BIGINT PRIMARY KEY,
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fusername VARCHAR(80),
  fphone VARCHAR(40),
  femail VARCHAR(120),
  fenable CHAR(1) DEFAULT '1'
);

-- 用户组
CREATE TABLE t_bos_usergroup (
  fid BIGINT PRIMARY KEY,
  fnumber VARCHAR(80),
  fname VARCHAR(255)
);

CREATE TABLE t_bos_userposition (
  fentryid BIGINT PRIMARY KEY,
  fid BIGINT,
  fseq INT,
  fdptid BIGINT COMMENT 'field=dpt;ref=bos_adminorg',
  fposition VARCHAR(255),
  fispartjob BOOLEAN DEFAULT FALSE
);
COMMENT ON TABLE t_bos_userposition IS 'entry=bos_user.entryentity';

CREATE TABLE t_bos_operationlog (
  fid BIGINT PRIMARY KEY,
  fuserid BIGINT,
  fbizappid VARCHAR(80),
  fbizobjid VARCHAR(120),
  fopname VARCHAR(255),
  fopdescription VARCHAR(2000),
  fopdate TIMESTAMP
);
COMMENT ON TABLE t_bos_operationlog IS 'entity=bos_log_operation';

-- the distributed cache's values by region and key
CREATE TABLE t_bos_cache (
  fregion VARCHAR(80),
  fkey VARCHAR(255),
  fvalue CLOB
);

CREATE TABLE t_bos_attachment (
  fid BIGINT PRIMARY KEY,
  fbilltype VARCHAR(80) COMMENT 'field=fbilltype',
  fnumber VARCHAR(120) COMMENT 'field=fnumber',
  finterid VARCHAR(40) COMMENT 'field=finterid',
  ffileid VARCHAR(500) COMMENT 'field=ffileid',
  fattachmentname VARCHAR(255) COMMENT 'field=fattachmentname',
  fextname VARCHAR(40) COMMENT 'field=fextname',
  fattachmentsize BIGINT COMMENT 'field=fattachmentsize',
  fbillstatus CHAR(1) COMMENT 'field=fbillstatus',
  fcreatemen_id BIGINT COMMENT 'field=fcreatemen_id',
  fcreatetime TIMESTAMP COMMENT 'field=fcreatetime',
  fmodifymen_id BIGINT COMMENT 'field=fmodifymen_id',
  fmodifytime TIMESTAMP COMMENT 'field=fmodifytime',
  fattachmentpanel VARCHAR(80) COMMENT 'field=fattachmentpanel'
);
COMMENT ON TABLE t_bos_attachment IS 'entity=bos_attachment';

-- Workflow engine stand-in: the approval nodes of an entity's process, in order; a node with several users is a countersign
CREATE TABLE t_wf_node (
  fid BIGINT PRIMARY KEY,
  fentitynumber VARCHAR(80),
  fseq INT,
  factivityid VARCHAR(80),
  factivityname VARCHAR(255),
  fuserid BIGINT
);

-- Workflow engine stand-in: pending tasks of running processes (business key = the record's id)
CREATE TABLE t_wf_task (
  fid BIGINT PRIMARY KEY,
  fentitynumber VARCHAR(80),
  fbusinesskey VARCHAR(80),
  factivityid VARCHAR(80),
  factivityname VARCHAR(255),
  fassigneeid BIGINT
);

-- Workflow engine stand-in: history of decisions (submit, approve, reject) with their opinions
CREATE TABLE t_wf_hicomment (
  fid BIGINT PRIMARY KEY,
  fbusinesskey VARCHAR(80),
  factivityid VARCHAR(80),
  factivityname VARCHAR(255),
  fuserid BIGINT,
  fdecisiontype VARCHAR(40),
  fmessage VARCHAR(2000),
  ftime TIMESTAMP
);

-- message centre: one row a receiver
CREATE TABLE t_bos_message (
  fid BIGINT PRIMARY KEY,
  freceiverid BIGINT COMMENT 'field=receiver;ref=bos_user',
  fsenderid BIGINT,
  fmsgtypeid BIGINT COMMENT 'field=msgtype;ref=msg_type',
  ftitle VARCHAR(255),
  fcontent VARCHAR(4000),
  ftag VARCHAR(255),
  fcontenturl VARCHAR(1000),
  fmobcontenturl VARCHAR(1000),
  fsendtime TIMESTAMP,
  fread BOOLEAN DEFAULT FALSE
);

-- code rules: the last number given per entity
CREATE TABLE t_bos_coderule (
  fentity VARCHAR(80) PRIMARY KEY,
  fcurrent BIGINT
);

-- 预警方案：数据源、接收人、消息内容、消息处理插件，过滤条件（FilterCondition 的 JSON）与公式
CREATE TABLE t_bos_earlywarnschedule (
  fid BIGINT PRIMARY KEY,
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fentitynumber VARCHAR(80),
  fdatasource VARCHAR(255),
  freceiver VARCHAR(255),
  fcompiler VARCHAR(255),
  fhandler VARCHAR(255),
  fcondition VARCHAR(4000),
  fexpression VARCHAR(1000),
  fmergesend BOOLEAN DEFAULT FALSE
);
COMMENT ON TABLE t_bos_earlywarnschedule IS 'entity=bos_earlywarnschedule';

-- 消息类型
CREATE TABLE t_bos_msgtype (
  fid BIGINT PRIMARY KEY,
  fnumber VARCHAR(80),
  fname VARCHAR(255)
);
COMMENT ON TABLE t_bos_msgtype IS 'entity=msg_type';
