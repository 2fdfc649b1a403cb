/*
 * Keeps one int score in a record store. The constructor loads it at once. Any missing store,
 * empty store or unreadable record resets the score to zero and writes that zero back. Saving
 * deletes the store and recreates it with a single record. The screen methods do nothing, except
 * update, which releases the canvas sprites.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RankStorage extends GameScreen {

	/**
	 * Static, so every instance and caller shares one score value.
	 */
	public static int score;
	
	String recordName = "No89757Rank";

	public RankStorage() {

		super();
		this.items = new Vector();
		loadScore();

	}

	public void setApp(GameCanvas app) {
		
	}

	public void update() {
	
		if (this.app != null) {
			this.app.resetSprites();
		}

	}

	public void handleKey(int keyCode) {
	}


	public void select(int key) {
	
	}

	
	public void refresh() {
	
	}

	
	public void loadScore() {

		byte[] data;

		try {
			// Passing false makes the open throw if the store does not exist yet; the catch below
			// then creates it with a zero score.
			RecordStore db = RecordStore.openRecordStore(recordName, false);

			// if there is no data to read, store a fresh score
			if (db.getNumRecords() == 0) {
				db.closeRecordStore();
				resetScore();
				saveScore();
				return;
			}

			// read the data entry
			data = db.getRecord(1);
			db.closeRecordStore();
		} catch (RecordStoreException ex2) {
			resetScore();
			saveScore();
			return;
		}

		// read the score
		ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
		DataInputStream dataInputStream = new DataInputStream(inputStream);
		
		try {
			score = dataInputStream.readInt();

		} catch (IOException ex) {
			resetScore();
			saveScore();
			return;
		}

		// finish: cleanup
		data = null;
		inputStream = null;
		dataInputStream = null;

	}

	public void resetScore() {
		score = 0;
	}

	public void saveScore() {
	
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
		byte[] data;

		// write the score
		try {
			dataOutputStream.writeInt(score);
		} catch (IOException ex2) {
			return;
		}

		// convert the output to a byte array
		data = outputStream.toByteArray();

		// delete
		try {
			// Deleting before adding keeps the store at exactly one record; when no store exists
			// yet, the exception is ignored.
			RecordStore.deleteRecordStore(recordName);
		} catch (RecordStoreException ex1) {
		}

		// save the store
		try {
			RecordStore db = RecordStore.openRecordStore(recordName, true);
			// The record holds just the four bytes of writeInt, which readInt in loadScore reads
			// back.
			db.addRecord(data, 0, data.length);
			db.closeRecordStore();
		} catch (RecordStoreException ex2) {
			return;
		}

		// finish: cleanup
		data = null;
		outputStream = null;
		dataOutputStream = null;

	}

}
