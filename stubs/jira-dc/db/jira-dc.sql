-- Stand-in for Jira Data Center's database (PostgreSQL): the Jira tables the migration tool's entities map (project,
-- jiraissue, projectversion, remotelink) and the OSLC connector's Active Objects tables (AO_E78B5C_*), created and
-- seeded with the same content as ../data/jira-dc.json. Run it in an empty database: psql -d jiradc -f jira-dc.sql

CREATE TABLE project (
    id            NUMERIC(18,0) PRIMARY KEY,
    pname         VARCHAR(255),
    url           VARCHAR(255),
    lead          VARCHAR(255),
    description   TEXT,
    pkey          VARCHAR(255),
    pcounter      NUMERIC(18,0),
    assigneetype  NUMERIC(18,0),
    avatar        NUMERIC(18,0),
    originalkey   VARCHAR(255),
    projecttype   VARCHAR(255)
);

CREATE TABLE jiraissue (
    id            NUMERIC(18,0) PRIMARY KEY,
    pkey          VARCHAR(255),
    issuenum      NUMERIC(18,0),
    project       NUMERIC(18,0),
    reporter      VARCHAR(255),
    assignee      VARCHAR(255),
    creator       VARCHAR(255),
    issuetype     VARCHAR(255),
    summary       VARCHAR(255),
    description   TEXT,
    priority      VARCHAR(255),
    resolution    VARCHAR(255),
    issuestatus   VARCHAR(255),
    created       TIMESTAMP WITH TIME ZONE,
    updated       TIMESTAMP WITH TIME ZONE
);

CREATE TABLE projectversion (
    id            NUMERIC(18,0) PRIMARY KEY,
    project       NUMERIC(18,0),
    vname         VARCHAR(255),
    description   TEXT,
    sequence      NUMERIC(18,0),
    released      VARCHAR(10),
    archived      VARCHAR(10),
    url           VARCHAR(255),
    startdate     TIMESTAMP WITH TIME ZONE,
    releasedate   TIMESTAMP WITH TIME ZONE
);

CREATE TABLE remotelink (
    id               NUMERIC(18,0) PRIMARY KEY,
    issueid          NUMERIC(18,0),
    globalid         VARCHAR(255),
    title            VARCHAR(255),
    summary          TEXT,
    url              TEXT,
    iconurl          TEXT,
    icontitle        TEXT,
    relationship     VARCHAR(255),
    resolved         CHAR(1),
    statusname       VARCHAR(255),
    statusdescription TEXT,
    statusiconurl    TEXT,
    statusicontitle  TEXT,
    statusiconlink   TEXT,
    statuscategorykey VARCHAR(255),
    statuscategorycolorname VARCHAR(255),
    applicationtype  VARCHAR(255),
    applicationname  VARCHAR(255)
);
CREATE INDEX remotelink_issueid ON remotelink (issueid, globalid);

CREATE TABLE "AO_E78B5C_RMT_PROJECT_ENTITY" (
    "URL"      VARCHAR(450) PRIMARY KEY,
    "TITLE"    VARCHAR(255),
    "DETAILS"  VARCHAR(450)
);

CREATE TABLE "AO_E78B5C_ASSOCIATION_ENTITY" (
    "ID"                 BIGINT PRIMARY KEY,
    "PROJECT_ID"         VARCHAR(255),
    "REMOTE_PROJECT_ID"  VARCHAR(450) REFERENCES "AO_E78B5C_RMT_PROJECT_ENTITY" ("URL"),
    "ASSOCIATION_TYPE"   VARCHAR(255)
);

CREATE TABLE "AO_E78B5C_GCVERSION_ASS_ENTITY" (
    "VERSION"                   BIGINT PRIMARY KEY,
    "GLOBAL_CONFIGURATION_URI"  VARCHAR(450),
    "TITLE"                     VARCHAR(255)
);

CREATE TABLE "AO_E78B5C_LINK_FLD_ASS_ENTITY" (
    "ID"       BIGINT PRIMARY KEY,
    "PROJECT"  BIGINT,
    "LINK"     VARCHAR(255),
    "FIELD"    VARCHAR(255)
);

INSERT INTO project (id, pname, lead, description, pkey, pcounter, assigneetype, originalkey, projecttype) VALUES
    (10000, 'Alpha', 'admin', '', 'ALPHA', 3, 3, 'ALPHA', 'software'),
    (10001, 'Beta', 'admin', '', 'BETA', 2, 3, 'BETA', 'software'),
    (10002, 'Gamma (not migrated)', 'admin', '', 'GAMMA', 1, 3, 'GAMMA', 'software');

INSERT INTO jiraissue (id, issuenum, project, reporter, creator, issuetype, summary, issuestatus, created, updated) VALUES
    (10100, 1, 10000, 'admin', 'admin', '10001', 'Brakes squeal', '1', now(), now()),
    (10101, 2, 10000, 'admin', 'admin', '10001', 'ABS calibration', '1', now(), now()),
    (10102, 3, 10000, 'admin', 'admin', '10001', 'Paint', '1', now(), now()),
    (10110, 1, 10001, 'admin', 'admin', '10001', 'Range estimate', '1', now(), now()),
    (10111, 2, 10001, 'admin', 'admin', '10001', 'Cell balancing', '1', now(), now()),
    (10120, 1, 10002, 'admin', 'admin', '10001', 'Legacy', '1', now(), now());

INSERT INTO projectversion (id, project, vname, description, sequence, released, archived) VALUES
    (10200, 10000, '1.0', 'First release', 1, 'true', 'false'),
    (10201, 10000, '1.1', 'Patch', 2, 'false', 'false'),
    (10210, 10001, '2.0', '', 1, 'false', 'false');

INSERT INTO remotelink (id, issueid, globalid, title, url, relationship, applicationtype, applicationname) VALUES
    (50001, 10100, 'oslc:50001', 'Brake test', 'http://localhost:8082/qm/resource/tc-1', 'Tested By Test Case',
        'com.dorlenex.oslc.app.jira', 'ETM'),
    (50002, 10100, 'appId=1&pageId=1', 'Design page', 'http://wiki.example/pages/1', 'mentioned in',
        'com.atlassian.confluence', 'Wiki'),
    (50003, 10101, 'oslc:50003', 'Stopping distance', 'http://localhost:8082/rm/resource/req-1', 'Implements Requirement',
        'com.dorlenex.oslc.app.jira', 'DOORS Next'),
    (50004, 10101, 'oslc:50004', 'Tune ABS', 'http://localhost:8082/ccm/resource/wi-1', 'Related Change Request',
        'com.dorlenex.oslc.app.jira', 'EWM'),
    (50010, 10110, 'oslc:50010', 'Battery range', 'http://localhost:8082/rm/resource/req-2', 'Tracks Requirement',
        'com.dorlenex.oslc.app.jira', 'DOORS Next'),
    (50011, 10111, 'oslc:50011', 'com.dorlenex.oslc.security.privateLinking', 'http://localhost:8082/rm/resource/req-3',
        'Affects Requirement', 'com.dorlenex.oslc.app.jira', 'DOORS Next'),
    (50020, 10120, 'oslc:50020', 'Legacy', 'http://localhost:8082/ccm/resource/wi-2', 'Related Change Request',
        'com.dorlenex.oslc.app.jira', 'EWM');

INSERT INTO "AO_E78B5C_RMT_PROJECT_ENTITY" ("URL", "TITLE", "DETAILS") VALUES
    ('http://localhost:8082/qm/oslc/contexts/_qmBrakes/services.xml', 'Brakes (ETM)',
        'http://localhost:8082/qm/process/project-areas/_qmBrakes'),
    ('http://localhost:8082/rm/oslc/contexts/_rmBrakes/services.xml', 'Brakes (DOORS Next)',
        'http://localhost:8082/rm/process/project-areas/_rmBrakes'),
    ('http://localhost:8082/rm/oslc/contexts/_rmBattery/services.xml', 'Battery (DOORS Next)',
        'http://localhost:8082/rm/process/project-areas/_rmBattery');

INSERT INTO "AO_E78B5C_ASSOCIATION_ENTITY" ("ID", "PROJECT_ID", "REMOTE_PROJECT_ID", "ASSOCIATION_TYPE") VALUES
    (1, '10000', 'http://localhost:8082/qm/oslc/contexts/_qmBrakes/services.xml', 'TESTED_BY'),
    (2, '10000', 'http://localhost:8082/rm/oslc/contexts/_rmBrakes/services.xml', 'IMPLEMENTS'),
    (3, '10000', 'http://localhost:8082/qm/oslc/contexts/_qmBrakes/services.xml', 'TESTS'),
    (4, '10001', 'http://localhost:8082/rm/oslc/contexts/_rmBattery/services.xml', 'TRACKS_QM');

INSERT INTO "AO_E78B5C_GCVERSION_ASS_ENTITY" ("VERSION", "GLOBAL_CONFIGURATION_URI", "TITLE") VALUES
    (10200, 'http://localhost:8082/gc/resource/gc-1', 'Car 2025'),
    (10210, 'http://localhost:8082/gc/resource/gc-2', 'Battery 2026');

INSERT INTO "AO_E78B5C_LINK_FLD_ASS_ENTITY" ("ID", "PROJECT", "LINK", "FIELD") VALUES
    (1, 10000, 'TESTED_BY_TEST_CASE', 'versions'),
    (2, 10000, 'IMPLEMENTS_REQUIREMENT', 'fixVersions');
