package com.fenrorex.universal.download

import com.fenrorex.logger.Logger2
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Default: three retries, 3000 ms base delay, 3000 ms added per attempt.
 */
class RetryWhenException() : Function<Observable<out Throwable>, Observable<*>> {
    private var count = 3
    private var delay = (3 * 1000).toLong()
    private var increaseDelay = (3 * 1000).toLong()

    constructor(count: Int, delay: Long) : this() {
        this.count = count
        this.delay = delay
    }

    constructor(count: Int, delay: Long, increaseDelay: Long) : this() {
        this.count = count
        this.delay = delay
        this.increaseDelay = increaseDelay
    }


    /**
     * @param observable 这个Observable对象包含了onError传来的Throwable对象
     * @return 若返回的Observable对象发射一个数据, 重新订阅; 若返回的Observable对象发射onError事件, 对应地传递给外部观察者
     */
    override fun apply(observable: Observable<out Throwable>): Observable<*> {
        // Errors are paired with an index 0..count; the error at index count is passed on.
        Logger2.debug("download, retry when excepiton");
        //考虑onError时继续发射事件使Observable不终止，并且能传递原始的Throwable
        return observable.zipWith(
                Observable.range(0, count + 1),
                BiFunction<Throwable, Int, Wrapper> { throwable, index -> Wrapper(throwable, index) }
        ).flatMap { wrapper ->
            if ((wrapper.throwable is ConnectException
                            || wrapper.throwable is SocketTimeoutException
                            || wrapper.throwable is TimeoutException) && wrapper.index < count) { //如果超出重试次数也抛出错误，否则默认是会进入onCompleted
                // With defaults the waits are 0, 3000 and 6000 ms for indices 0, 1 and 2, since
                // index 0 subtracts one increaseDelay.
                Observable.timer(delay + (wrapper.index - 1) * increaseDelay, TimeUnit.MILLISECONDS)
            } else {
                // Any other throwable, or an index at or above count, passes to the outer
                // observer.
                Observable.error<Long>(wrapper.throwable)
            }
        }
    }

    private inner class Wrapper(val throwable: Throwable, val index: Int) {

    }


}
