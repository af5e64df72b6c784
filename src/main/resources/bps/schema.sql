-- Schema of the user center and of the platform's own tables, one database for both.
-- Run on every connection (INIT=RUNSCRIPT in bps/jdbc.properties), so every statement is idempotent.

-- accounts and their personal info; VALID_PERIOD is a Quartz cron expression,
-- PWD_LIFETIME "years months days hours minutes seconds" (empty: one month)
CREATE TABLE IF NOT EXISTS SYS_ACCOUNT (
    USERID VARCHAR(32) PRIMARY KEY,
    PASSWORD VARCHAR(32),
    STATE VARCHAR(16),
    VALID_PERIOD VARCHAR(200),
    PWD_BIRTHDAY TIMESTAMP,
    PWD_LIFETIME VARCHAR(32),
    ID VARCHAR(32),
    WORKER_ID VARCHAR(32),
    NAME VARCHAR(100),
    FULL_NAME VARCHAR(100),
    FIRST_NAME VARCHAR(50),
    MIDDLE_NAME VARCHAR(50),
    LAST_NAME VARCHAR(50),
    EMAIL VARCHAR(100),
    TELEPHONE VARCHAR(50)
);

-- a user's vendor codes
CREATE TABLE IF NOT EXISTS SYS_USER_VENDOR (
    USERID VARCHAR(32),
    CODE VARCHAR(32)
);

-- organisations (no parent: a division) and who belongs to which
CREATE TABLE IF NOT EXISTS SYS_ORG (
    ID BIGINT PRIMARY KEY,
    CODE VARCHAR(32),
    NAME VARCHAR(100),
    PARENT_ID BIGINT
);

CREATE TABLE IF NOT EXISTS SYS_ORG_USER (
    ORG_ID BIGINT,
    USERID VARCHAR(32)
);

-- user groups and their members
CREATE TABLE IF NOT EXISTS SYS_USER_GROUP (
    ID VARCHAR(32) PRIMARY KEY,
    GROUP_TYPE VARCHAR(32),
    GROUP_CODE VARCHAR(32),
    PGROUP_CODE VARCHAR(32),
    GROUP_DATA VARCHAR(200)
);

CREATE TABLE IF NOT EXISTS SYS_USER_GROUP_USER (
    GROUP_ID VARCHAR(32),
    USERID VARCHAR(32)
);

-- roles and who has them
CREATE TABLE IF NOT EXISTS SYS_ROLE (
    ID VARCHAR(32) PRIMARY KEY,
    NAME VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS SYS_USER_ROLE (
    USERID VARCHAR(32),
    ROLE_ID VARCHAR(32)
);

-- permissions: TYPE 0 public path, 1 allowed actions, 2 allowed pages, 3 forbidden actions,
-- 4 permission code; SCOPE and OPERATION may list several values separated by |;
-- SUBSYSTEM_ID is the system key of bps/webConfig.properties
CREATE TABLE IF NOT EXISTS SYS_PERMISSION (
    ID INT PRIMARY KEY,
    SCOPE VARCHAR(1000),
    TYPE VARCHAR(8),
    OPERATION VARCHAR(1000),
    CODE VARCHAR(100),
    SUBSYSTEM_ID VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS SYS_ROLE_PERMISSION (
    ROLE_ID VARCHAR(32),
    PERMISSION_ID INT
);

-- vendors' record info (plant and purchasing organisation) and the plants' names
CREATE TABLE IF NOT EXISTS RECORD_INFO (
    VENDOR_CODE VARCHAR(32),
    FACTORYCODE VARCHAR(32),
    PURCHASEORG VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS FACTORY (
    FACTORYCODE VARCHAR(32) PRIMARY KEY,
    FACTORYNAME VARCHAR(100)
);
