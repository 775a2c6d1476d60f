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

-- message centre: one row a receiver
CREATE TABLE t_bos_message (
  fid BIGINT PRIMARY KEY,
  freceiverid BIGINT,
  fsenderid BIGINT,
  ftitle VARCHAR(255),
  fcontent VARCHAR(2000),
  ftag VARCHAR(255),
  fcontenturl VARCHAR(1000),
  fsendtime TIMESTAMP
);

-- code rules: the last number given per entity
CREATE TABLE t_bos_coderule (
  fentity VARCHAR(80) PRIMARY KEY,
  fcurrent BIGINT
);
