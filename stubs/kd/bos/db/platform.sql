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

-- 消息中心的消息
CREATE TABLE t_bos_message (
  fid BIGINT PRIMARY KEY,
  freceiverid BIGINT COMMENT 'field=receiver;ref=bos_user',
  fmsgtypeid BIGINT COMMENT 'field=msgtype;ref=msg_type',
  ftitle VARCHAR(255),
  fcontent VARCHAR(4000),
  fmobcontenturl VARCHAR(1000),
  fread BOOLEAN DEFAULT FALSE
);
