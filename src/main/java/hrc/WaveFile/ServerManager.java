package hrc.WaveFile;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.ArrayList;

public class ServerManager {

  String serverName;
  WaveFileOperationRmi obj;

  public WaveFileOperationRmi getRemoteInstance(){
    return obj;
  }

  public void addThreadList(int number){

    // For "localhost" the work stays in this process and uses the static thread list instead of a
    // remote object.
    if(!serverName.equals("localhost")){
      try {
        obj.addThreadList(number);
      }catch (Exception e){
        e.printStackTrace();
      }
    }else{
      WaveFileOperation.threadList.add(new Integer(number));
    }

  }


  public void setFir(double[] h) throws RemoteException{

    // Nothing is sent for "localhost"; the local side reads the filter directly. A failure is
    // passed on, so the conversion does not go on with a server that holds no filter.
    if(!serverName.equals("localhost")){
      obj.setFir(h);
    }

  }

  public void setServerName(String name){
    serverName = name;
  }

  public String getServerName(){
    return serverName;
  }

  /**
   * Must be called before the other methods so that obj or the local thread list exists;
   * serverName must be set first or equals throws.
   */
  public void lookUp() throws Exception{
    if(!serverName.equals("localhost")) {
      obj = (WaveFileOperationRmi) Naming.lookup("rmi://" + serverName + "/MyObject");
      obj.initThreadList();
    }
    else{
      //クライアントのスレッドリストを初期化
      WaveFileOperation.threadList = new ArrayList<>();
    }
  }

}
