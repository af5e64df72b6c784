-- every password is Passw0rd!
INSERT INTO SYS_ACCOUNT (USERID, PASSWORD, STATE, VALID_PERIOD, PWD_BIRTHDAY, ID, WORKER_ID, NAME, EMAIL) VALUES
('100001', '47b7bfb65fa83ac9a71dcb0f6296bb6e', 'VALID', '* * * * * ?', CURRENT_TIMESTAMP, 'P1', 'W001', '张三', 'zhang@example.com'),
('100002', '47b7bfb65fa83ac9a71dcb0f6296bb6e', 'VALID', '* * * * * ?', TIMESTAMP '2000-01-01 00:00:00', 'P2', 'W002', '李四', NULL),
('100003', '47b7bfb65fa83ac9a71dcb0f6296bb6e', 'FROZEN', '* * * * * ?', CURRENT_TIMESTAMP, 'P3', 'W003', '王五', NULL),
('100004', '47b7bfb65fa83ac9a71dcb0f6296bb6e', 'VALID', '0 0 0 1 1 ? 2000', CURRENT_TIMESTAMP, 'P4', 'W004', '赵六', NULL),
('100005', '47b7bfb65fa83ac9a71dcb0f6296bb6e', 'VALID', '* * * * * ?', CURRENT_TIMESTAMP, 'P5', 'W005', '孙七', NULL),
('100006', '47b7bfb65fa83ac9a71dcb0f6296bb6e', 'VALID', '* * * * * ?', CURRENT_TIMESTAMP, 'P6', 'W006', '周八', NULL);
INSERT INTO SYS_USER_VENDOR VALUES ('100001', 'V1'), ('100001', 'V2');
INSERT INTO SYS_ORG VALUES (1, 'D1', '总部', NULL), (2, 'D2', '工厂', NULL), (11, 'D1-1', '信息部', 1), (12, 'D1-2', '财务部', 1);
INSERT INTO SYS_ORG_USER VALUES (11, '100001'), (11, '100005'), (12, '100005');
INSERT INTO SYS_USER_GROUP VALUES ('G1', '6', 'A200', '6', '第一组'), ('G2', '6', 'A200', '6', '第二组'), ('G3', '7', 'B100', '6', '第三组');
INSERT INTO SYS_USER_GROUP_USER VALUES ('G1', '100001'), ('G1', '100002'), ('G3', '100001');
INSERT INTO SYS_ROLE VALUES ('R1', '操作员'), ('R2', '审核员');
INSERT INTO SYS_USER_ROLE VALUES ('100001', 'R1'), ('100001', 'R2'), ('100002', 'R1'), ('100006', 'R1');
INSERT INTO SYS_PERMISSION VALUES
(1, '/views/home/|/views/logout.jsp', '0', NULL, NULL, 'security'),
(2, '/app/order', '1', 'save|list', NULL, 'security'),
(3, '/app/pages/', '2', NULL, NULL, 'security'),
(4, '/app/pages/report', '3', 'export | delete', NULL, 'security'),
(5, '/app/approve|/app/me', '4', NULL, 'order.approve', 'security'),
(6, '/app/other', '4', NULL, 'other.code', 'other');
INSERT INTO SYS_ROLE_PERMISSION VALUES ('R1', 2), ('R1', 3), ('R1', 4), ('R1', 5), ('R1', 6), ('R2', 2);
INSERT INTO RECORD_INFO VALUES ('V_NEW', 'P1', NULL), ('V_OLD', NULL, 'PO2'), ('V_BOTH', 'P1', NULL), ('V_BOTH', NULL, 'PO2'), ('V_NONE', 'P9', 'PO9');
INSERT INTO FACTORY VALUES ('P1', '一厂'), ('P2', '二厂'), ('P9', '九厂');
