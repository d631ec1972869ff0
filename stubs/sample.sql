-- Stand-in data for the platform database: the three tables that CheckForDependentsTask reads.
-- Change set 2 is OPEN; its items reach dependents 501 and 502, 501 twice. Change set 1 is
-- CLOSED, and its dependent 503 must not count.
DROP TABLE IF EXISTS precedentchangesetbatchctrl;
DROP TABLE IF EXISTS PrecedentChangeItem;
DROP TABLE IF EXISTS Dependency;

CREATE TABLE precedentchangesetbatchctrl (precedentChangeSetID BIGINT PRIMARY KEY, status VARCHAR(10));
CREATE TABLE PrecedentChangeItem (precedentChangeSetID BIGINT, precedentType VARCHAR(10), precedentID BIGINT);
CREATE TABLE Dependency (dependentType VARCHAR(10), dependentID BIGINT, precedentType VARCHAR(10), precedentID BIGINT);

INSERT INTO precedentchangesetbatchctrl VALUES (1, 'CLOSED'), (2, 'OPEN');
INSERT INTO PrecedentChangeItem VALUES (1, 'PT1', 13), (2, 'PT1', 11), (2, 'PT2', 12);
INSERT INTO Dependency VALUES ('DPT1', 501, 'PT1', 11), ('DPT1', 502, 'PT1', 11),
  ('DPT2', 501, 'PT2', 12), ('DPT1', 503, 'PT1', 13), ('DPT2', 504, 'PT2', 11);
