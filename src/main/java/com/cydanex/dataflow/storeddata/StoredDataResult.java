package com.cydanex.dataflow.storeddata;

/**
 * Outcome of a stored-data request: Done (complete answer), NotComplete (part of it; ask again
 * or ask another provider) or Error.
 */
public class StoredDataResult {

  public enum Code { Done, NotComplete, Error }

  public final Code code;

  public StoredDataResult(Code code) {
    this.code = code;
  }

  /**
   * NotComplete is neither done() nor error(), so callers have to test both.
   */
  public boolean done() {
    return code == Code.Done;
  }

  public boolean error() {
    return code == Code.Error;
  }
}
