package hrc.WaveFile;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Compute server: convolves the share of each block given by its thread numbers, as the client's
 * Loopthreads 64n to 64n+63 do, and hands the samples back as WaveData.
 */
public class WaveFileOperationRmiImpl extends UnicastRemoteObject implements WaveFileOperationRmi {

	/**
	 * Block numbers n that this server computes; with none, execute returns an empty list.
	 */
	private List threadList = new ArrayList();
	private double[] fir;

	public WaveFileOperationRmiImpl() throws RemoteException {
		super();
	}

	public synchronized void setFir(double[] h) throws RemoteException {
		fir = h;
	}

	public synchronized void addThreadList(int number) throws RemoteException {
		threadList.add(Integer.valueOf(number));
	}

	public synchronized void initThreadList() throws RemoteException {
		threadList = new ArrayList();
	}

	/**
	 * Loopthread works on the static arrays of WaveFileOperation, so they are pointed at this
	 * call's data; calls are serialized.
	 */
	public synchronized ArrayList execute(int L, int rate4, int cf, int i2, double[] Ldata3, double[] Rdata3) throws RemoteException {
		WaveFileOperation.h = fir;
		WaveFileOperation.Ldata3 = Ldata3;
		WaveFileOperation.Rdata3 = Rdata3;
		ArrayList waveDataList = new ArrayList();
		Iterator it = threadList.iterator();
		while (it.hasNext()) {
			int n = ((Integer) it.next()).intValue();
			// All 64 threads are started before any join, so they run at the same time.
			Loopthread[] loopThread = new Loopthread[64];
			for (int i = 0; i < 64; i++) {
				long number = 64L * n + i;
				// Offsets are long so that 64n+i times the constant cannot overflow int. For n = 2
				// and i = 0, number is 128 and the second offset is i2/512*128, which equals
				// i2/8*2 (where the copy below starts) when i2 is a multiple of 512.
				loopThread[i] = new Loopthread(L, rate4, 28224000L * number / 512, i2 / 512 * number, cf, 1);
				loopThread[i].start();
			}
			try {
				for (int i = 0; i < 64; i++) {
					loopThread[i].join();
				}
			} catch (InterruptedException e) {
				throw new RemoteException("interrupted", e);
			}
			// Copying must follow all the joins, since the threads fill KLdata2 and KRdata2.
			double[] dataL = new double[i2 / 8];
			double[] dataR = new double[i2 / 8];
			System.arraycopy(WaveFileOperation.KLdata2, i2 / 8 * n, dataL, 0, i2 / 8);
			System.arraycopy(WaveFileOperation.KRdata2, i2 / 8 * n, dataR, 0, i2 / 8);
			waveDataList.add(new WaveData(dataL, dataR, i2 / 8 * n));
		}
		return waveDataList;
	}

	/**
	 * Serves the object as MyObject in a registry on the default RMI port.
	 */
	public static void main(String[] args) throws Exception {
		// The registry is hosted in this JVM, so no separate registry process is needed; this
		// throws if the port is taken.
		Registry registry = LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
		registry.rebind("MyObject", new WaveFileOperationRmiImpl());
		System.out.println("MyObject bound on port " + Registry.REGISTRY_PORT);
	}
}
