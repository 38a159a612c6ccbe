/*
 * Remote interface for the conversion server; ServerManager calls initThreadList right after
 * lookup and forwards setFir and addThreadList, while execute returns a raw ArrayList.
 */
package hrc.WaveFile;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;

interface WaveFileOperationRmi extends Remote {
  public void setFir(double[] h)throws RemoteException ;

  public void addThreadList(int number) throws RemoteException;

  public void initThreadList()throws RemoteException;

  public ArrayList execute(int L, int rate4, int cf, int i2, double[] Ldata3, double[] Rdata3)throws RemoteException;

}
