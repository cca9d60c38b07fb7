/*
 * Stores and reads purchase-log rows in one SQLite table, using the database that RepositoryMaster
 * hands out, so RepositoryMaster.open must run before any call. Without it, getDatabase yields
 * null and each call ends in its catch. Each interface method builds SQL from the DBScheme column
 * names and turns every result row into a PurchaseLog through getPurchaseLogByBundle. It then
 * closes its database in finally. The two insertOrUpdate methods choose between insertPurchaseLog
 * and updatePurchaseLog by first checking whether a matching row exists. Errors are logged and
 * turned into null, 0, false or a list holding whatever was read, rather than thrown.
 */
package com.milevo.mobill.api.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milevo.mobill.api.model.DBScheme;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;
import com.milevo.mobill.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * DB 사용 객체 구현 클래스
 *
 */
class PurchaseLogDaoImpl implements PurchaseLogDao {

	private static final String TAG = "[" + PurchaseLogDaoImpl.class.getSimpleName() + "]";

	/**
	 * Fixed column positions read by getPurchaseLogByBundle; they hold only while "select *"
	 * returns the table's columns in this order, primary key first and purchase time last.
	 */
	private static final int primaryKeyColumnIndex = 0;
	private static final int paymentSeqColumnIndex = 1;
	private static final int receiptColumnIndex = 2;
	private static final int signatureColumnIndex = 3;
	private static final int marketItemIdColumnIndex = 4;
	private static final int userIdentifierColumnIndex = 5;
	private static final int marketColumnIndex = 6;
	private static final int statusColumnIndex = 7;
	private static final int purchaseTimeColumnIndex = 8;

	/**
	 * DB로부터 구입이력을 가져온다.
	 * 
	 * @param marketItemId to find String.
	 * @param userSession to find User id.
	 * @return purchase log list.
	 */
	@Override
	public List<PurchaseLog> getAll(String marketItemId, UserSession userSession) {
		// Returns an empty list when no row matches. Returns null when any step throws, including
		// when getDatabase gave null because open was never called.
		List<PurchaseLog> logList = new ArrayList<PurchaseLog>();
		StringBuilder query = new StringBuilder();
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			db = RepositoryMaster.getDatabase();

			query.append("select * from ").append(DBScheme.tablename.getName()).append(" ");
			query.append("where ").append(DBScheme.marketitemid.name()).append(" = ? ");
			query.append("and ").append(DBScheme.useridentifier.name()).append(" = ?");

			DebugLog.d("QUERY = %s", query.toString());
			// String.valueOf turns a null item id into the text "null", so a null argument is
			// matched as that text instead of failing.
			cursor = db.rawQuery(query.toString(),
					new String[] { String.valueOf(marketItemId), String.valueOf(userSession.getUserId()) });

			DebugLog.d("getAll(marketItemId, userSession), count = %d", cursor.getCount());
			if (cursor != null && cursor.getCount() > 0) {
				// Reads exactly getCount rows by moving to the first row and stepping forward
				// after each one; a count of 3 converts rows 0, 1 and 2 in order.
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					logList.add(getPurchaseLogByBundle(cursor));
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			DebugLog.e(e);
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			RepositoryMaster.close(db);
		}

		return logList;
	}

	/**
	 * DB로부터 구입이력을 가져온다.
	 * 
	 * @param marketItemId to find String.
	 * @return purchase log list.
	 */
	@Override
	public List<PurchaseLog> getAllByMarketItemId(String marketItemId) {
		// Same steps as getAll but without the user filter, so rows of every user for the item
		// come back; it too returns null on any exception.
		List<PurchaseLog> logList = new ArrayList<PurchaseLog>();
		StringBuilder query = new StringBuilder();
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			db = RepositoryMaster.getDatabase();

			query.append("select * from ").append(DBScheme.tablename.getName()).append(" ");
			query.append("where ").append(DBScheme.marketitemid.name()).append(" = ?");

			DebugLog.d("QUERY = %s", query.toString());
			cursor = db.rawQuery(query.toString(), new String[] { String.valueOf(marketItemId) });

			DebugLog.d("getAll(marketItemId, userSession), count = %d", cursor.getCount());
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					logList.add(getPurchaseLogByBundle(cursor));
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			DebugLog.e(e);
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			RepositoryMaster.close(db);
		}

		return logList;
	}

	/**
	 * DB로부터 구입이력을 상태값에 따라 가져온다.
	 * 
	 * @param status to find.
	 * @param userSession to find User id.
	 * @return purchase log list.
	 */
	@Override
	public List<PurchaseLog> getListBy(PurchaseStatus status, UserSession userSession) {
		List<PurchaseLog> logList = new ArrayList<PurchaseLog>();
		StringBuilder query = new StringBuilder();
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			db = RepositoryMaster.getDatabase();

			query.append("select * from ").append(DBScheme.tablename.getName()).append(" ");
			// The status goes into the SQL text as a quoted enum name while the user id stays a
			// bound argument. A null status throws at status.name(), and the catch then returns
			// the still-empty list.
			query.append("where ").append(DBScheme.status.name()).append(" = '").append(status.name()).append("' ");
			query.append("and ").append(DBScheme.useridentifier.name()).append(" = ?");

			DebugLog.d("QUERY = %s", query.toString());
			cursor = db.rawQuery(query.toString(), new String[] { String.valueOf(userSession.getUserId()) });

			DebugLog.d("getListBy(status, userSession), count = %d", cursor.getCount());
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					logList.add(getPurchaseLogByBundle(cursor));
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			// Unlike getAll, failure here does not return null: the list is returned as far as it
			// was filled, empty or partial.
			DebugLog.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			RepositoryMaster.close(db);
		}

		return logList;
	}

	/**
	 * DB에 구입이력을 삽입 또는 업데이트한다.
	 * 
	 * @param purchaseLog is purchased log.
	 * @return long.
	 */
	@Override
	public long insertOrUpdate(PurchaseLog purchaseLog) {
		StringBuilder query = new StringBuilder();
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			db = RepositoryMaster.getDatabase();
			// Counts rows with the same payment sequence; 0 leads to an insert and any other count
			// to an update, and that update matches its row by the log's primary key.
			query.append(" select count(primarykey) from ").append(DBScheme.tablename.getName());
			query.append(" where ").append(DBScheme.paymentseq.name()).append(" = ?");

			DebugLog.d("insertOrUpdate ; QUERY = %s", query.toString());
			cursor = db.rawQuery(query.toString(), new String[] { String.valueOf(purchaseLog.getPaymentSeq()) });

			long id = 0;

			// A count query without grouping yields one row, so moving to the first row before
			// reading column 0 needs no empty check.
			cursor.moveToFirst();

			if (cursor.getInt(0) == 0) {
				id = insertPurchaseLog(db, purchaseLog);
			} else {
				id = updatePurchaseLog(db, purchaseLog);
			}
			return id;
		} catch (Exception e) {
			DebugLog.e(e);
			// On success the value is the new row id from insertOrThrow or the number of rows
			// updated; 0 here means failure, so the value alone does not show which path ran.
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			RepositoryMaster.close(db);
		}
	}

	/**
	 * DB로부터 구입이력을 삽입 또는 업데이트한다.
	 * 
	 * @param purchaseLogList to update.
	 */
	@Override
	public void insertOrUpdate(List<PurchaseLog> purchaseLogList) {
		StringBuilder query = new StringBuilder();
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			db = RepositoryMaster.getDatabase();
			query.append(" select * from ").append(DBScheme.tablename.getName());
			// The primary key is appended to this text for each log instead of being bound; a log
			// with key 7 runs "... where primarykey = 7". A found row is updated and a missing one
			// inserted.
			query.append(" where ").append(DBScheme.primarykey.name()).append(" = ");

			// All logs share one database handle; an exception on any log stops the loop, so
			// earlier logs stay written and later ones are skipped.
			for (PurchaseLog purchaseLog : purchaseLogList) {
				DebugLog.d("insertOrUpdate ; QUERY = %s", query.toString());
				cursor = db.rawQuery(query.toString() + purchaseLog.getPrimaryKey(), null);
				if (cursor.getCount() > 0) {
					updatePurchaseLog(db, purchaseLog);
				} else {
					insertPurchaseLog(db, purchaseLog);
				}
			}
		} catch (Exception e) {
			DebugLog.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			RepositoryMaster.close(db);
		}
	}

	/**
	 * DB로부터 구입이력을 삭제한다.
	 * 
	 * @param paymentSeq payment seq.
	 */
	@Override
	public void delete(String paymentSeq) {
		StringBuilder query = new StringBuilder();
		SQLiteDatabase db = null;

		try {
			db = RepositoryMaster.getDatabase();
			query.append("delete from ");
			query.append(DBScheme.tablename.getName()).append(" ");
			// Removes every row with that payment sequence, which is bound as an argument; nothing
			// changes when none match.
			query.append("where ").append(DBScheme.paymentseq.name()).append(" = ?;");

			DebugLog.d("delete(paymentSeq) ; QUERY = %s", query.toString());
			db.execSQL(query.toString(), new Object[] { String.valueOf(paymentSeq) });
		} catch (Exception e) {
			DebugLog.e(e);
		} finally {
			RepositoryMaster.close(db);
		}
	}

	/**
	 * DB의 구입이력 상태를 업데이트한다.
	 * 
	 * @param paymentSeq payment seq.
	 * @param purchaseStatus purchased status
	 */
	@Override
	public void update(String paymentSeq, PurchaseStatus purchaseStatus) {
		StringBuilder query = new StringBuilder();
		SQLiteDatabase db = null;

		try {
			db = RepositoryMaster.getDatabase();
			query.append("update ").append(DBScheme.tablename.getName());
			// Changes only the status column on every row with that payment sequence; the enum
			// name is written into the SQL text while the sequence is bound.
			query.append(" set ").append(DBScheme.status.name()).append(" = '").append(purchaseStatus.name()).append("'");
			query.append(" where ").append(DBScheme.paymentseq.name()).append(" = ?;");

			DebugLog.d("QUERY = %s", query.toString());
			db.execSQL(query.toString(), new Object[] { String.valueOf(paymentSeq) });

		} catch (Exception e) {
			DebugLog.e(e);
		} finally {
			RepositoryMaster.close(db);
		}
	}

	/**
	 * DB에 구입 항목이 있는지 체크
	 * 
	 * @param marketItemId to find String.
	 * @param userSession to find User id.
	 * @return boolean.
	 */
	@Override
	public boolean hasElement(String marketItemId, UserSession userSession) {
		// Counts rather than fetching rows; false comes back both when nothing matches and when
		// any step fails, so the two cases look the same to the caller.
		StringBuilder query = new StringBuilder();
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			db = RepositoryMaster.getDatabase();
			query.append("select count(primarykey) from ").append(DBScheme.tablename.getName()).append(" ");
			query.append("where ").append(DBScheme.marketitemid.name()).append(" = ? ");
			query.append("and ").append(DBScheme.useridentifier.name()).append(" = ?");

			DebugLog.d("QUERY = %s", query.toString());
			cursor = db.rawQuery(query.toString(),
					new String[] { String.valueOf(marketItemId), String.valueOf(userSession.getUserId()) });
			cursor.moveToFirst();
			int count = cursor.getInt(0);
			DebugLog.d("hasElement, count = %d", count);

			if (count > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			DebugLog.e(e);
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			RepositoryMaster.close(db);
		}
	}

	/**
	 * DB로 구입이력을 삽입한다.
	 * 
	 * @param db SQLite database.
	 * @param purchaseLog purchase log to insert.
	 * @return long.
	 */
	public static long insertPurchaseLog(SQLiteDatabase db, PurchaseLog purchaseLog) {
		// Fills every column except the primary key; market and status are enums stored by their
		// constant names, so getPurchaseLogByBundle can turn status back with valueOf.
		ContentValues values = new android.content.ContentValues();
		values.put(DBScheme.paymentseq.name(), purchaseLog.getPaymentSeq());
		values.put(DBScheme.receipt.name(), purchaseLog.getReceipt());
		values.put(DBScheme.signature.name(), purchaseLog.getSignature());
		values.put(DBScheme.marketitemid.name(), purchaseLog.getMarketItemId());
		values.put(DBScheme.useridentifier.name(), purchaseLog.getUserSession().getUserId());
		values.put(DBScheme.markettype.name(), purchaseLog.getMarket().name());
		values.put(DBScheme.status.name(), purchaseLog.getStatus().name());
		values.put(DBScheme.purchasetime.name(), purchaseLog.getPurchaseTime());

		String query = "insert into " + DBScheme.tablename.getName() + "(" + DBScheme.paymentseq.name() + ", "
				+ DBScheme.receipt.name() + ", " + DBScheme.signature.name() + ", "
				+ DBScheme.marketitemid.name() + ", " + DBScheme.useridentifier.name() + ", "
				+ DBScheme.markettype.name() + ", " + DBScheme.status.name() + ", " + DBScheme.purchasetime.name()
				+ ")" + "values (" + values.get(DBScheme.paymentseq.name()) + ", "
				+ values.get(DBScheme.receipt.name()) + ", " + values.get(DBScheme.signature.name()) + ", "
				+ values.get(DBScheme.marketitemid.name())
				+ ", " + values.get(DBScheme.useridentifier.name()) + ", " + values.get(DBScheme.markettype.name())
				+ ", " + values.get(DBScheme.status.name()) + ", " + values.get(DBScheme.purchasetime.name()) + ");";
		DebugLog.d("QUERY = " + query);

		// insertOrThrow throws on a failed insert instead of returning -1, leaving the caller's
		// catch to handle it; on success it returns the new row id.
		return db.insertOrThrow(DBScheme.tablename.getName(), null, values);
	}

	/**
	 * DB로부터 구입이력을 업데이트한다.
	 * 
	 * @param db SQLite database.
	 * @param purchaseLog purchase log to update.
	 * @return int.
	 */
	public static int updatePurchaseLog(SQLiteDatabase db, PurchaseLog purchaseLog) {
		ContentValues contentValues = new android.content.ContentValues();
		String where = DBScheme.primarykey.name();
		int whereArgs = purchaseLog.getPrimaryKey();

		contentValues.put(DBScheme.paymentseq.name(), purchaseLog.getPaymentSeq());
		contentValues.put(DBScheme.receipt.name(), purchaseLog.getReceipt());
		contentValues.put(DBScheme.signature.name(), purchaseLog.getSignature());
		contentValues.put(DBScheme.marketitemid.name(), purchaseLog.getMarketItemId());
		contentValues.put(DBScheme.useridentifier.name(), purchaseLog.getUserSession().getUserId());
		contentValues.put(DBScheme.markettype.name(), purchaseLog.getMarket().name());
		contentValues.put(DBScheme.status.name(), purchaseLog.getStatus().name());
		contentValues.put(DBScheme.purchasetime.name(), purchaseLog.getPurchaseTime());

		String query = "update " + DBScheme.tablename.getName() + "set (" + contentValues.get(DBScheme.primarykey.name())
				+ ", " + contentValues.get(DBScheme.paymentseq.name()) + ", " + contentValues.get(DBScheme.receipt.name())
				+ ", " + contentValues.get(DBScheme.signature.name()) + ", "
				+ contentValues.get(DBScheme.marketitemid.name()) + ", " + contentValues.get(DBScheme.useridentifier.name())
				+ ", " + contentValues.get(DBScheme.markettype.name()) + ", " + contentValues.get(DBScheme.status.name())
				+ ", " + contentValues.get(DBScheme.purchasetime.name()) + ");";
		DebugLog.d("QUERY = " + query);

		// The row is chosen by the log's primary key written as a quoted value, so key 7 gives
		// "primarykey = '7'". The result is the number of rows changed, 0 when no row has that
		// key.
		return db.update(DBScheme.tablename.getName(), contentValues, where + " = '" + whereArgs + "'", null);
	}

	/**
	 * 구입 이력 전부를 가져온다.
	 * 
	 * @param db SQLite database.
	 * @return purchase log list.
	 */
	public static List<PurchaseLog> getAllPurchaseLog(SQLiteDatabase db) {
		// Works on a database the caller passes in and leaves open. Returns null when the query
		// throws, and an empty list for an empty table.
		Cursor cursor = null;
		List<PurchaseLog> logList = null;

		String query = "SELECT * FROM " + DBScheme.tablename.getName();

		try {
			DebugLog.d("QUERY=%s", query);
			cursor = db.rawQuery(query, null);
		} catch (SQLException e) {
			DebugLog.e(e);
		}

		if (cursor != null) {
			logList = new ArrayList<PurchaseLog>();
			// A fresh cursor starts before the first row, so moveToNext alone visits each row once
			// without a moveToFirst.
			while (cursor.moveToNext()) {
				logList.add(getPurchaseLogByBundle(cursor));
			}
		}

		return logList;
	}

	/**
	 * 커서의 현재 행으로 구입이력 객체를 만든다.
	 * 
	 * @param result to cursor.
	 * @return purchase log.
	 */
	private static PurchaseLog getPurchaseLogByBundle(Cursor result) {
		// Status must hold the name of a PurchaseStatus constant, or valueOf throws, as it does on
		// null. The user session is rebuilt from the stored user id alone, with null as its first
		// argument.
		int primarykey = result.getInt(primaryKeyColumnIndex);
		String paymentseq = result.getString(paymentSeqColumnIndex);
		String receipt = result.getString(receiptColumnIndex);
		String signature = result.getString(signatureColumnIndex);
		String marketitemId = result.getString(marketItemIdColumnIndex);
		String market = result.getString(marketColumnIndex);
		String useridentifier = result.getString(userIdentifierColumnIndex);
		String status = result.getString(statusColumnIndex);
		Long purchaseTime = result.getLong(purchaseTimeColumnIndex);

		return new PurchaseLog(primarykey, paymentseq, receipt, signature, market, marketitemId,
				new UserSession(null, useridentifier), PurchaseStatus.valueOf(status), purchaseTime);
	}
}
