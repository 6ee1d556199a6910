/*
 * Loads and saves game state as text through the Play Games snapshots client, which must be set
 * with setSnapshotsClient before any load or save. loadState calls loadSnapshot, which reads the
 * snapshot's bytes and stores its metadata in a field. loadState then builds a StateData from both
 * and clears that shared buffer and metadata again. saveState opens the named snapshot, writes the
 * string's bytes, sets the description and commits. It reports success or a NOT_SYNC error through
 * the given callbacks.
 */
package com.torromex.digga;

import android.util.Log;

import com.torromex.digga.model.core.saving.saveservice.ISaveStateService;
import com.torromex.digga.model.core.saving.saveservice.StateData;
import com.torromex.digga.model.core.saving.saveservice.StateHandler;
import com.torromex.digga.model.core.saving.saveservice.StateServiceError;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

public class SaveStateServiceAndroid implements ISaveStateService {
	private static final String TAG = SaveStateServiceAndroid.class.getSimpleName();

	private SnapshotsClient snapshotsClient;
	/**
	 * Metadata of the snapshot last read by loadSnapshot; loadState reads its description and
	 * resets it to null after a successful load.
	 */
	private SnapshotMetadata currentMetadata;
	private byte[] buffer = new byte[0];

	public SaveStateServiceAndroid() {
	}

	@Override
	public void loadState(String name, final StateHandler handler) {
		loadSnapshot(name).addOnCompleteListener(task -> {
			// a null result means the snapshot had no data or could not be read
			if (task.isSuccessful() && task.getResult() != null) {
				buffer = task.getResult();
				// Without metadata both the file name and the description fall back to empty
				// strings.
				String fileName = currentMetadata == null ? "" : "dgr_state";
				String description = currentMetadata == null ? "" : currentMetadata.getDescription();
				// The bytes are decoded with the platform default charset, the same one
				// saveState's getBytes() uses on this device.
				StateData data = new StateData(new String(buffer), fileName, description);
				DelegateHelper.invoke(handler.onComplete, data);

				buffer = new byte[0];
				currentMetadata = null;
			} else {
				StateServiceError e = new StateServiceError(StateServiceError.Error.NOT_FOUND, "Not found error");
				DelegateHelper.invoke(handler.onFailure, e);
			}
		});
	}

	@Override
	public void saveState(StateData data, Runnable onSaved, final Action<StateServiceError> onFailure) {
		// The true flag lets the open create the snapshot when none exists with that name.
		snapshotsClient.open(data.name, true, 3)
				.addOnCompleteListener(task -> {
					// Both listeners run on the same task; this one only logs a failed open and
					// the next listener reports onFailure.
					if (!task.isSuccessful()) {
						Log.w(TAG, "Snapshot open failed.", task.getException());
					}
				})

				.addOnCompleteListener((Task<SnapshotsClient.DataOrConflict<Snapshot>> task) -> {
					// A failed open and an unresolved conflict both end in NOT_SYNC; getResult is
					// only reached after a successful open because || short-circuits.
					if (!task.isSuccessful() || task.getResult().isConflict()){
						DelegateHelper.invoke(onFailure, new StateServiceError(StateServiceError.Error.NOT_SYNC, "not saved, error with conflict solution"));
						return;
					}

					Snapshot snapshot = task.getResult().getData();

					SnapshotMetadataChange metadata = new SnapshotMetadataChange.Builder()
							.setDescription(data.description)
							.build();

					// A null snapshot counts as not written, so onFailure is reported instead of a
					// null dereference.
					boolean written = snapshot != null && snapshot.getSnapshotContents().writeBytes(data.data.getBytes());

					Log.i(TAG, String.format("Snapshot was written: %s", written));

					if (!written) {
						DelegateHelper.invoke(onFailure, new StateServiceError(StateServiceError.Error.NOT_SYNC, "not saved, look warnings"));
						return;
					}

					snapshotsClient.commitAndClose(snapshot, metadata).addOnCompleteListener((Task<SnapshotMetadata> done) -> {
						if (done.isSuccessful()) {
							DelegateHelper.run(onSaved);
						} else {
							DelegateHelper.invoke(onFailure, new StateServiceError(StateServiceError.Error.NOT_SYNC, "not saved, look warnings"));
						}
					});
				});
	}

	@Override
	public boolean isAvailable() {
		// False until setSnapshotsClient has been given a non-null client.
		return snapshotsClient != null;
	}

	public void setSnapshotsClient(SnapshotsClient snapshotsClient) {
		this.snapshotsClient = snapshotsClient;
	}

	private Task<byte[]> loadSnapshot(String filename) {
		Task<SnapshotsClient.DataOrConflict<Snapshot>> t = snapshotsClient.open(filename, true, 3);

		return t.continueWith((Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>) task -> {
					// Rethrowing fails the continuation task, so loadState takes its NOT_FOUND
					// branch.
					if (task.getException() != null) {
						throw task.getException();
					}

					Snapshot snapshot = task.getResult().getData();
					if (snapshot == null) {
						return null;
					}

					try {
						currentMetadata = snapshot.getMetadata();
						return snapshot.getSnapshotContents().readFully();
					}
					catch (IOException e) {
						Log.e(TAG, "Error while reading Snapshot.", e);
					}
					finally {
						// Runs on every exit from the try, including the successful return, so the
						// snapshot is closed without committing after each read.
						snapshotsClient.discardAndClose(snapshot);
					}

					return null;
				});
	}
}
