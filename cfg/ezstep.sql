-- Interface tables, run at every connect (INIT=RUNSCRIPT FROM 'cfg/ezstep.sql').
-- One ReqResp and one ExecReport table per PBU, PubData and ExternalRefData shared.

CREATE TABLE IF NOT EXISTS REQRESP1 (
    reqnum INT PRIMARY KEY,
    reqid VARCHAR,
    reff VARCHAR,
    pbu VARCHAR,
    securityid VARCHAR,
    recordtimestamp VARCHAR,
    ordstatus VARCHAR,
    reqtext VARCHAR,
    remark VARCHAR,
    resptext VARCHAR,
    localrespnum INT
);

CREATE TABLE IF NOT EXISTS EXECREPORT1 (
    execnum INT PRIMARY KEY,
    bcasttype VARCHAR,
    setid VARCHAR,
    seqnum INT,
    recordtimestamp VARCHAR,
    execreporttext VARCHAR
);

CREATE TABLE IF NOT EXISTS REQRESP2 (
    reqnum INT PRIMARY KEY,
    reqid VARCHAR,
    reff VARCHAR,
    pbu VARCHAR,
    securityid VARCHAR,
    recordtimestamp VARCHAR,
    ordstatus VARCHAR,
    reqtext VARCHAR,
    remark VARCHAR,
    resptext VARCHAR,
    localrespnum INT
);

CREATE TABLE IF NOT EXISTS EXECREPORT2 (
    execnum INT PRIMARY KEY,
    bcasttype VARCHAR,
    setid VARCHAR,
    seqnum INT,
    recordtimestamp VARCHAR,
    execreporttext VARCHAR
);

CREATE TABLE IF NOT EXISTS PUBDATA (
    pubnum INT PRIMARY KEY,
    bcasttype VARCHAR,
    setid VARCHAR,
    seqnum INT,
    recordtimestamp VARCHAR,
    mdtext VARCHAR
);

CREATE TABLE IF NOT EXISTS EXTERNALREFDATA (
    recordid INT PRIMARY KEY,
    tablidcod VARCHAR,
    text VARCHAR,
    bizdate VARCHAR,
    recordtimestamp VARCHAR
);
