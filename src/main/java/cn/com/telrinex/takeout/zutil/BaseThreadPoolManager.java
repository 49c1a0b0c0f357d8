/*
 * Runs queued Runnables on a fixed set of worker threads started in the constructor. One bounded
 * list serves as both the queue and the lock. addRunnable appends a task and wakes a worker,
 * workers wait while the list is empty and take tasks from the head, and stop ends their loops.
 * When the list is full, the oldest queued task is dropped.
 */
package cn.com.telrinex.takeout.zutil;

import java.util.ArrayList;

/**
 * 可处理图片  列表  线程管理器
 *
 */
public class BaseThreadPoolManager {
	
	private static final int DEFAULTRUNNABLESIZE = 12; 
	
	private Thread[] mThreads ; 
	private volatile boolean isStop = false ; 
	
	private int maxListSize = DEFAULTRUNNABLESIZE; 
	
	private ArrayList<Runnable> mArrayList = new ArrayList<Runnable>(); 
	
	public BaseThreadPoolManager( int threadCount){
		
		mThreads = new Thread[threadCount]; 
		
		for( int i = 0; i < threadCount; i++ ){
			mThreads[i] = new ThreadRunnable(); 
			
			mThreads[i].start(); 
		}
		
	}
	
	
	/**
	 * 获取线程
	 * @return
	 */
	private Runnable getRunnable(){
		Runnable runnable = null ; 
		
		synchronized( mArrayList ){
			if( mArrayList.size( ) > 0 ){
				runnable = mArrayList.get(0) ; 
				mArrayList.remove(0) ; 
			}
		}
		return runnable ; 
	}
	
	/**
	 * 添加新的线程
	 * @param runnable
	 */
	public void addRunnable(Runnable runnable ){
		
		synchronized(mArrayList){
			
			// A task already queued (by equals) is moved to the tail rather than queued twice, so
			// it runs later.
			int k = mArrayList.indexOf( runnable); 
			if( k > -1 ){
				mArrayList.remove( k); 
			}
			
			// Makes room by dropping the head: with the limit at 12 and 12 queued, the oldest is
			// removed and the new task becomes the twelfth.
			if( mArrayList.size() >= maxListSize ){
				mArrayList.remove(0);
			}
			
			mArrayList.add( runnable) ;
			
			mArrayList.notify(); 
			
		
		}
		
	}
	
	/**
	 * 清除列表中 的所有 摸人线程 
	 */
	public void clear( ){
		
		synchronized( mArrayList ){
		
			if( mArrayList!= null){
				if( mArrayList.size() > 0 ){
					mArrayList.clear() ; 
				}
			}
		}
	}
	
	/**
	 * 设置最大线程 任务个数
	 * @param count
	 */
	public void setMaxRunnableCount( int count ){
		maxListSize = count ; 
		
		synchronized( mArrayList){
			if( mArrayList.size() > maxListSize ){
				
				// Removes from the head so the newest tasks survive: 15 queued with a new limit of
				// 10 removes 5.
				int k = mArrayList.size() - maxListSize ; 
				
				for(int i = 0; i < k ; i ++ ){
					mArrayList.remove( 0); 
				}
				
			}
		}
		
	}
	
	/**
	 * 恢复默认值
	 */
	public void setMaxRunnableCountDefault(){
		maxListSize = DEFAULTRUNNABLESIZE ; 
		
		synchronized( mArrayList){
			if( mArrayList.size() > maxListSize ){
				
				int k = mArrayList.size() - maxListSize ; 
				
				for(int i = 0; i < k ; i ++ ){
					mArrayList.remove( 0); 
				}
				
			}
		}
		
	}
	
	/**
	 * 停止下载
	 */
	public void stop(){
		// Each worker finishes the task it is running and exits at its next loop check; tasks
		// still queued are left unrun.
		isStop = true ; 
		synchronized (mArrayList) {
			mArrayList.notifyAll() ; 
		}
	}
	
	private class ThreadRunnable extends Thread{
		
		@Override
		public void run() {
			
			while( !isStop ){
				
				synchronized (mArrayList) {
					// Checked under the lock that addRunnable and stop notify on, so no wake-up is lost.
					if( mArrayList.size() == 0 ){
						try{
						if( !isStop ) mArrayList.wait();
						}catch(InterruptedException e ){
							
						}
						continue ;
					}
				}
				
				// Another worker may take the task between the check above and this call, so a
				// null result is simply skipped.
				final Runnable runnable = getRunnable(); 
				
				if( runnable != null ){
					// The task runs outside the lock, so adding tasks and other workers are not
					// blocked meanwhile.
					runnable.run() ; 
				}
			}
			
		}
		
	}

}
