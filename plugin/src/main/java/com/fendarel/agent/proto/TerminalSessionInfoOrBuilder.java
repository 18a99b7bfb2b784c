package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.ByteString;
import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

import java.util.List;

/**
 * Unlike in TerminalOpenParams, shell, cwd, cols, rows and rawShell have no presence here. pid,
 * exitCode and reconnectToken do, and getExitCode returns 0 when hasExitCode is false.
 */
public interface TerminalSessionInfoOrBuilder extends
    MessageOrBuilder {

  /**
   * @return whether the terminalId field is set.
   */
  boolean hasTerminalId();
  /**
   * @return The terminalId.
   */
  Uuid getTerminalId();
  UuidOrBuilder getTerminalIdOrBuilder();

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
   * @return The cwd.
   */
  String getCwd();
  /**
   * @return The bytes for cwd.
   */
  ByteString
      getCwdBytes();

  /**
   * @return The cols.
   */
  int getCols();

  /**
   * @return The rows.
   */
  int getRows();

  /**
   * @return Whether the pid field is set.
   */
  boolean hasPid();
  /**
   * @return The pid.
   */
  long getPid();

  /**
   * @return The running.
   */
  boolean getRunning();

  /**
   * @return Whether the exitCode field is set.
   */
  boolean hasExitCode();
  /**
   * @return The exitCode.
   */
  int getExitCode();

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
   * @return The rawShell.
   */
  boolean getRawShell();
}
