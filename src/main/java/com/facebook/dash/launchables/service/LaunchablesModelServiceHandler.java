/*
 * Maps each OperationType to one LaunchablesModel call and answers with a plain success result.
 * Single-item operations read a LaunchablesModelServiceParams stored under PARAMS_KEY, batch
 * operations a LaunchablesModelServiceBatchParams under BATCH_PARAMS_KEY, and the load and label
 * operations take no parameters. The branches are tried in order and the first whose type equals
 * the requested one runs. A type none of them matches throws IllegalArgumentException, and an
 * exception from the model goes up to the caller of handleOperation rather than becoming a failure
 * result.
 */
package com.facebook.dash.launchables.service;

import com.facebook.dash.launchables.model.FolderInfo;
import com.facebook.dash.launchables.model.LaunchablesModel;
import com.facebook.fbservice.service.BlueServiceHandler;
import com.facebook.fbservice.service.OperationParams;
import com.facebook.fbservice.service.OperationResult;
import com.facebook.fbservice.service.OperationType;

/**
 * Runs the launchables model operations on the LaunchablesModelQueue thread, off the UI thread:
 * each calls the model method of its name, with the item or items the model packed into the
 * operation's Bundle.
 */
public class LaunchablesModelServiceHandler implements BlueServiceHandler {
  public static final OperationType INITIALIZE_DEFAULTS_AND_LOAD_SHORTCUTS =
      new OperationType("launchables_initialize_defaults_and_load_shortcuts");
  public static final OperationType LOAD_APPS = new OperationType("launchables_load_apps");
  public static final OperationType LOAD_SHORTCUTS =
      new OperationType("launchables_load_shortcuts");
  public static final OperationType ADD_ITEM = new OperationType("launchables_add_item");
  public static final OperationType UPDATE_ITEM = new OperationType("launchables_update_item");
  public static final OperationType UPDATE_FOLDER = new OperationType("launchables_update_folder");
  public static final OperationType DELETE_ITEM = new OperationType("launchables_delete_item");
  public static final OperationType UPDATE_SHORTCUTS_LABELS =
      new OperationType("launchables_update_shortcuts_labels");
  public static final OperationType BATCH_ADD_ITEMS =
      new OperationType("launchables_batch_add_items");
  public static final OperationType BATCH_UPDATE_ITEMS =
      new OperationType("launchables_batch_update_items");
  public static final OperationType BATCH_DELETE_ITEMS =
      new OperationType("launchables_batch_delete_items");

  /**
   * These keys must be the ones the params were put under when the operation's Bundle was built,
   * or getParcelable finds nothing.
   */
  private static final String PARAMS_KEY = "launchables_model_service_params";
  private static final String BATCH_PARAMS_KEY = "launchables_model_service_batch_params";

  private final LaunchablesModel mLaunchablesModel;

  public LaunchablesModelServiceHandler(LaunchablesModel launchablesModel) {
    mLaunchablesModel = launchablesModel;
  }

  @Override
  public OperationResult handleOperation(OperationParams params) throws Exception {
    final OperationType type = params.getType();
    if (INITIALIZE_DEFAULTS_AND_LOAD_SHORTCUTS.equals(type)) {
      mLaunchablesModel.initializeDefaultsAndLoadShortcutsFromDatabase();
    } else if (LOAD_APPS.equals(type)) {
      mLaunchablesModel.loadAppsFromPackageManager();
    } else if (LOAD_SHORTCUTS.equals(type)) {
      mLaunchablesModel.loadShortcutsFromDatabase();
    } else if (ADD_ITEM.equals(type)) {
      // Only ADD_ITEM passes the notify flag of the single-item params; the update, folder and
      // delete branches use only the item.
      LaunchablesModelServiceParams itemParams = getParams(params);
      mLaunchablesModel.addItemToDatabase(
          itemParams.getItemInfo(), itemParams.shouldNotifyObservers());
    } else if (UPDATE_ITEM.equals(type)) {
      mLaunchablesModel.updateItemInDatabase(getParams(params).getItemInfo());
    } else if (UPDATE_FOLDER.equals(type)) {
      // The cast throws ClassCastException when the packed item is not a FolderInfo.
      mLaunchablesModel.updateFolderInDatabase((FolderInfo) getParams(params).getItemInfo());
    } else if (DELETE_ITEM.equals(type)) {
      mLaunchablesModel.deleteItemFromDatabase(getParams(params).getItemInfo());
    } else if (UPDATE_SHORTCUTS_LABELS.equals(type)) {
      mLaunchablesModel.updateShortcutsLabelsInDatabase();
    } else if (BATCH_ADD_ITEMS.equals(type)) {
      LaunchablesModelServiceBatchParams batchParams = getBatchParams(params);
      // The three batch branches pass the list and the notify flag to the model unchanged.
      mLaunchablesModel.batchAddItemsToDatabase(
          batchParams.getItemInfoCollection(), batchParams.shouldNotifyObservers());
    } else if (BATCH_UPDATE_ITEMS.equals(type)) {
      LaunchablesModelServiceBatchParams batchParams = getBatchParams(params);
      mLaunchablesModel.batchUpdateItemsInDatabase(
          batchParams.getItemInfoCollection(), batchParams.shouldNotifyObservers());
    } else if (BATCH_DELETE_ITEMS.equals(type)) {
      LaunchablesModelServiceBatchParams batchParams = getBatchParams(params);
      mLaunchablesModel.batchDeleteItemsFromDatabase(
          batchParams.getItemInfoCollection(), batchParams.shouldNotifyObservers());
    } else {
      // Unknown types throw instead of returning a failure result.
      throw new IllegalArgumentException("Unhandled operation type: " + type);
    }
    // Success carries no data; the model's writes are its only effect.
    return OperationResult.forSuccess();
  }

  private static LaunchablesModelServiceParams getParams(OperationParams params) {
    // getParcelable returns null when the key is absent, and the branches above then fail with
    // NullPointerException on getItemInfo.
    return params.getBundle().getParcelable(PARAMS_KEY);
  }

  private static LaunchablesModelServiceBatchParams getBatchParams(OperationParams params) {
    return params.getBundle().getParcelable(BATCH_PARAMS_KEY);
  }
}
