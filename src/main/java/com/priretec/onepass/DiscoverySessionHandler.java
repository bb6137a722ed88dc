/*
 * Handles the reply to a discovery request for a DiscoveryProcessor and reports a status through
 * its sendResult. A message counts only if its what equals the processor's messageOffset plus 3500
 * and its bundle resultCode is Activity.RESULT_OK; otherwise the bundle errorCode is reported. For
 * a DISCOVER_RESULT intent with errorCode 0, the discoveryData JSON is parsed, the processor
 * collects AAIDs and counts supported entries from it, and then 101200 is sent.
 */
package com.priretec.onepass;

import android.app.Activity;
import android.os.BaseBundle;
import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.client.process.UAFProcessor;
import com.priretec.onepass.fido.uaf.application.DiscoveryData;
import com.priretec.onepass.fido.uaf.metadata.MetadataStatement;

class DiscoverySessionHandler extends OPHandler {

  DiscoverySessionHandler(DiscoveryProcessor discoveryProcessor) {
    flow = discoveryProcessor;
  }

  @Override
  public void handleMessage(Message msg) {
    OnePassLogger.d("OPDiscoveryProcessor", MetadataStatement.xorDecode(""), UAFProcessor.decodeXor(""));
    int requestCode = msg.what;
    BaseBundle data = msg.getData();
    int resultCode = data.getInt("resultCode");

    // With messageOffset 100, only what 3600 is accepted. Bundle.getInt returns 0 for a missing
    // resultCode, which is not RESULT_OK (-1), so such a message is treated as failed.
    if (requestCode != flow.messageOffset + 3500 || resultCode != Activity.RESULT_OK) {
      int errorCode = data.getInt("errorCode");
      flow.sendResult(errorCode, MetadataStatement.xorDecode(""));
    } else {
      String intentType = data.getString("UAFIntentType");
      // The intent type is compared ignoring case; any other type sends no result.
      if ("DISCOVER_RESULT".equalsIgnoreCase(intentType)) {

        int errorCode = data.getInt("errorCode");
        int resultStatusCode;
        String errorMsg;
        // A nonzero errorCode is reported as 206027 and handling returns early; a missing
        // errorCode reads as 0 and continues.
        if ( errorCode != 0 ) {
          resultStatusCode = 206027;
          errorMsg = UAFProcessor.decodeXor("");
          flow.sendResult(resultStatusCode, errorMsg);
          OnePassLogger.d("OPDiscoveryProcessor", UAFProcessor.decodeXor(""), MetadataStatement.xorDecode(""));
          return;
        }else{
          resultStatusCode = 101200;
        }

        String message = data.getString("discoveryData");
        // If the bundle has no discoveryData, no result is sent.
        if (message != null) {

          OnePassLogger.i("OPDiscoveryProcessor", MetadataStatement.xorDecode(""), UAFProcessor.decodeXor("")+message);
          DiscoveryData discoveryData = new DiscoveryData();
          discoveryData.fromJSON(message);

          // Both processor calls read the same parsed DiscoveryData, and the result goes out only
          // after both have run.
          flow.collectAaids(discoveryData);

          OnePassLogger.i("OPDiscoveryProcessor", MetadataStatement.xorDecode(""), UAFProcessor.decodeXor(""));

          flow.countSupported(discoveryData);

          errorMsg = MetadataStatement.xorDecode("");
          flow.sendResult(resultStatusCode, errorMsg);
        }
      }
    }

    OnePassLogger.d("OPDiscoveryProcessor", UAFProcessor.decodeXor(""), MetadataStatement.xorDecode(""));
  }

  final DiscoveryProcessor flow;
}
