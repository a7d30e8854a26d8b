package com.cydanex.client.io;

import java.util.LinkedList;

/*******************************************************************************
 * Whole thread stops when live and stored are both not running
 ******************************************************************************/
public class UserMessageThread extends Thread
{
  //--------------------------------------------------------------------------
  private final Object lock = new Object();
  /**
   * Guarded by lock; messages are sent in the order they were added.
   */
  private LinkedList<UserMessage> fifo = new LinkedList<UserMessage>();
  //--------------------------------------------------------------------------
  private boolean isLiveRunning;
  /**
   * Cleared only on the message thread, by a STOPPED message. These flags are set and cleared
   * under lock.
   */
  private boolean isStoredRunning;
  /**
   * Guarded by lock; set when the loop has ended, so a later start runs it on a new thread.
   */
  private boolean isEnded;
  //--------------------------------------------------------------------------
  public UserMessageThread()
  {
    this.setName("Send messages");
  }
  //--------------------------------------------------------------------------
  public void addMessage(UserMessage um)
  {
    synchronized (lock) {
      fifo.addLast(um);
      lock.notifyAll();
    }
  }
  //--------------------------------------------------------------------------
  @Override
  public void run()
  {
    // The loop ends once both modes are stopped; a later start runs it again on a new thread.
    while( isRunningElseEnded() ) {
      synchronized( lock ) {
        // Wait for data
        while( isRunning()  &&  fifo.size() == 0 ) {
          try                  { lock.wait(); }
          catch( InterruptedException ex ) {}
        }
      }

      UserMessage userMessage;
      while( isRunning() && (userMessage = pollFirst() ) != null ) {
        // LIVE and STORED messages are sent only while their mode runs and are dropped otherwise.
        if( (UserMessage.UserMessageType.LIVE.equals(userMessage.getMessageType()) )
                & isLiveRunning )
        {
          userMessage.sendMessage();
        } else if( (UserMessage.UserMessageType.STORED.equals(userMessage.getMessageType()) )
                    & isStoredRunning )
        {
          userMessage.sendMessage();
        } else if( UserMessage.UserMessageType.ALWAYS_SENT.equals(userMessage.getMessageType()) )
        {
          userMessage.sendMessage();
        } else if( UserMessage.UserMessageType.STORED_STOPPED.equals(userMessage.getMessageType()) )
        {
          // The flag is cleared before sending, so STORED messages still queued behind this one
          // are dropped.
          synchronized( lock ) { isStoredRunning = false; }
          userMessage.sendMessage();
        } else if( UserMessage.UserMessageType.LIVE_STOPPED.equals(userMessage.getMessageType()) )
        {
          synchronized( lock ) { isLiveRunning = false; }
          userMessage.sendMessage();
        }
      }
      // After both modes stop, the rest of the queue is drained and only ALWAYS_SENT messages are
      // delivered.
      UserMessage userMessage2;
      while( (userMessage2 = pollFirst() ) != null ) {
        if( (UserMessage.UserMessageType.ALWAYS_SENT.equals(userMessage2.getMessageType()) ) )
        {
          userMessage2.sendMessage();
        }
      }
    }
  }
  //----------------------------------------------------------------------------
  private UserMessage pollFirst()
  {
    synchronized( lock ) {
      if( fifo.size() > 0 ) {
        return fifo.pollFirst();
      } else {
        return null;
      }
    }
  }
  //--------------------------------------------------------------------------
  private boolean isRunning()
  {
    return isLiveRunning  ||  isStoredRunning;
  }
  //--------------------------------------------------------------------------
  private boolean isRunningElseEnded()
  {
    synchronized( lock ) {
      isEnded = !isRunning();
      return !isEnded;
    }
  }
  //--------------------------------------------------------------------------
  private void startLoop()
  {
    if( getState() == State.NEW ) {
      super.start();
    } else if( isEnded ) {
      isEnded = false;
      new Thread( this, getName() ).start();
    }
  }
  //--------------------------------------------------------------------------
  public void startLive()
  {
    synchronized( lock ) {
      if(isLiveRunning)
        return;
      isLiveRunning = true;
      // The loop is started only by whichever mode starts first; a loop that has not ended yet
      // goes on by itself.
      if(!isStoredRunning)
      {
        startLoop();
      }
    }
  }
  //-----------------------------------------------------------------------------
  public void startStored()
  {
    synchronized( lock ) {
      if(isStoredRunning)
        return;
      isStoredRunning = true;
      if(!isLiveRunning)
      {
        startLoop();
      }
    }
  }
}
