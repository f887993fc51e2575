-- Schema of the bundled database src/main/res/raw/init.db, which UpgradeHelper copies to jzben.db
-- and compares against. Rebuild it with:
--   rm -f src/main/res/raw/init.db && python3 -c "import sqlite3,sys; sqlite3.connect(sys.argv[1]).executescript(open(sys.argv[2]).read())" src/main/res/raw/init.db src/main/sql/init.sql
CREATE TABLE [jzb_bills] ([bill_id] TEXT PRIMARY KEY, [amount] REAL DEFAULT 0, [title] TEXT, [description] TEXT DEFAULT '', [date] TEXT, [month] TEXT, [catelog_id] TEXT DEFAULT '', [account_id] TEXT DEFAULT '', [to_account_id] TEXT DEFAULT '', [borrower_id] TEXT DEFAULT '', [kind] TEXT, [shared] TEXT DEFAULT 'false', [version] TEXT DEFAULT CURRENT_TIMESTAMP);
CREATE TABLE [jzb_accounts] ([account_id] TEXT PRIMARY KEY, [name] TEXT, [kind] TEXT, [amount] REAL DEFAULT 0, [description] TEXT DEFAULT '', [sort] INTEGER DEFAULT 0, [version] TEXT DEFAULT CURRENT_TIMESTAMP);
CREATE TABLE [jzb_catelogs] ([catelog_id] TEXT PRIMARY KEY, [name] TEXT, [kind] TEXT, [sort] INTEGER DEFAULT 0, [version] TEXT DEFAULT CURRENT_TIMESTAMP);
CREATE TABLE [jzb_borrowers] ([borrower_id] TEXT PRIMARY KEY, [name] TEXT, [kind] TEXT DEFAULT '', [sort] INTEGER DEFAULT 0, [version] TEXT DEFAULT CURRENT_TIMESTAMP);
CREATE TABLE [jzb_budgets] ([budget_id] TEXT PRIMARY KEY, [version] TEXT DEFAULT CURRENT_TIMESTAMP);
CREATE TABLE [jzb_budget_items] ([budget_item_id] TEXT PRIMARY KEY, [version] TEXT DEFAULT CURRENT_TIMESTAMP);
CREATE TABLE [jzb_trashes] ([table_name] TEXT, [record_id] TEXT, [version] TEXT DEFAULT CURRENT_TIMESTAMP);
CREATE TABLE [jzb_settings] ([password] TEXT DEFAULT '', [sync_time] TEXT, [sync_username] TEXT DEFAULT '', [sync_password] TEXT DEFAULT '', [version] TEXT, [auto_update] TEXT DEFAULT 'false');
INSERT INTO [jzb_settings] ([sync_time], [version]) VALUES ('2000-01-01 00:00:00', '1');
CREATE TRIGGER [jzb_bills_update] AFTER UPDATE ON [jzb_bills] BEGIN UPDATE [jzb_bills] SET [version] = CURRENT_TIMESTAMP WHERE [bill_id] = new.[bill_id]; END;
CREATE TRIGGER [jzb_bills_delete] AFTER DELETE ON [jzb_bills] BEGIN INSERT INTO [jzb_trashes] ([table_name], [record_id]) VALUES ('jzb_bills', old.[bill_id]); END;
CREATE TRIGGER [jzb_accounts_update] AFTER UPDATE ON [jzb_accounts] BEGIN UPDATE [jzb_accounts] SET [version] = CURRENT_TIMESTAMP WHERE [account_id] = new.[account_id]; END;
CREATE TRIGGER [jzb_accounts_delete] AFTER DELETE ON [jzb_accounts] BEGIN INSERT INTO [jzb_trashes] ([table_name], [record_id]) VALUES ('jzb_accounts', old.[account_id]); END;
CREATE TRIGGER [jzb_catelogs_update] AFTER UPDATE ON [jzb_catelogs] BEGIN UPDATE [jzb_catelogs] SET [version] = CURRENT_TIMESTAMP WHERE [catelog_id] = new.[catelog_id]; END;
CREATE TRIGGER [jzb_catelogs_delete] AFTER DELETE ON [jzb_catelogs] BEGIN INSERT INTO [jzb_trashes] ([table_name], [record_id]) VALUES ('jzb_catelogs', old.[catelog_id]); END;
CREATE TRIGGER [jzb_borrowers_update] AFTER UPDATE ON [jzb_borrowers] BEGIN UPDATE [jzb_borrowers] SET [version] = CURRENT_TIMESTAMP WHERE [borrower_id] = new.[borrower_id]; END;
CREATE TRIGGER [jzb_borrowers_delete] AFTER DELETE ON [jzb_borrowers] BEGIN INSERT INTO [jzb_trashes] ([table_name], [record_id]) VALUES ('jzb_borrowers', old.[borrower_id]); END;
CREATE TRIGGER [jzb_budgets_update] AFTER UPDATE ON [jzb_budgets] BEGIN UPDATE [jzb_budgets] SET [version] = CURRENT_TIMESTAMP WHERE [budget_id] = new.[budget_id]; END;
CREATE TRIGGER [jzb_budgets_delete] AFTER DELETE ON [jzb_budgets] BEGIN INSERT INTO [jzb_trashes] ([table_name], [record_id]) VALUES ('jzb_budgets', old.[budget_id]); END;
CREATE TRIGGER [jzb_budget_items_update] AFTER UPDATE ON [jzb_budget_items] BEGIN UPDATE [jzb_budget_items] SET [version] = CURRENT_TIMESTAMP WHERE [budget_item_id] = new.[budget_item_id]; END;
CREATE TRIGGER [jzb_budget_items_delete] AFTER DELETE ON [jzb_budget_items] BEGIN INSERT INTO [jzb_trashes] ([table_name], [record_id]) VALUES ('jzb_budget_items', old.[budget_item_id]); END;
PRAGMA user_version = 1;
