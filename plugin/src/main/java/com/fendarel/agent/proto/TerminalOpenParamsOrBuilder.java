package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.ByteString;
import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

import java.util.List;

/**
 * shell, cwd, cols, rows and rawShell have presence, so a caller can tell unset from "", 0 or
 * false. command is a plain list and is empty when not given.
 */
public interface TerminalOpenParamsOrBuilder extends
    MessageOrBuilder {

  /**
   * @return Whether the shell field is set.
   */
  boolean hasShell();
  /**
   * @return The shell.
   */
  String getShell();
  /**
   * @return The bytes for shell.
   */
  ByteString
      getShellBytes();

  /**
   * @return Whether the cwd field is set.
   */
  boolean hasCwd();
  /**
   * @return The cwd.
   */
  String getCwd();
  /**
   * @return The bytes for cwd.
   */
  ByteString
      getCwdBytes();

  /**
   * @return Whether the cols field is set.
   */
  boolean hasCols();
  /**
   * @return The cols.
   */
  int getCols();

  /**
   * @return Whether the rows field is set.
   */
  boolean hasRows();
  /**
   * @return The rows.
   */
  int getRows();

  /**
   * @return Whether the reconnectToken field is set.
   */
  boolean hasReconnectToken();
  /**
   * @return The reconnectToken.
   */
  Uuid getReconnectToken();
  /**
   * getReconnectTokenOrBuilder returns the default Uuid, never null, when hasReconnectToken is
   * false.
   */
  UuidOrBuilder getReconnectTokenOrBuilder();

  /**
   * @return A list containing the command.
   */
  List<String>
      getCommandList();
  /**
   * @return The count of command.
   */
  int getCommandCount();
  /**
   * @param index The index of the element to return.
   * @return The command at the given index.
   */
  String getCommand(int index);
  /**
   * @param index The index of the value to return.
   * @return The bytes of the command at the given index.
   */
  ByteString
      getCommandBytes(int index);

  /**
   * @return Whether the rawShell field is set.
   */
  boolean hasRawShell();
  /**
   * @return The rawShell.
   */
  boolean getRawShell();

  /**
   * @return whether the resume field is set.
   */
  boolean hasResume();
  /**
   * @return The resume.
   */
  Cursor getResume();
  /**
   * Like the other message fields, resume and request return default instances when unset.
   */
  CursorOrBuilder getResumeOrBuilder();

  /**
   * @return whether the request field is set.
   */
  boolean hasRequest();
  /**
   * @return The request.
   */
  RequestOptions getRequest();
  RequestOptionsOrBuilder getRequestOrBuilder();
}
