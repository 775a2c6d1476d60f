-- The product's tables. Entity x is table t_x unless the table comment says entity=...; see README.

-- 预警规则
CREATE TABLE t_bgc_warningrule (
  fid BIGINT PRIMARY KEY,
  fnumber VARCHAR(80),
  fname VARCHAR(255),
  fcondition VARCHAR(2000)
);
