/*
 * Merges several flows into one. It collects all of them at once and sends every value into the
 * single channel that the ChannelFlow base class hands downstream. collectTo launches one child
 * coroutine per source flow, and all of them share one SendingCollector, so values interleave in
 * arrival order. create rebuilds the merge when fusion changes the context, capacity or overflow,
 * and produceImpl runs collectTo inside produce.
 */
package io.nn.neun

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.flow.internal.SendingCollector
import kotlinx.coroutines.launch

@OptIn(ExperimentalCoroutinesApi::class)
internal class ConcurrentFlowMerge<T>(
    private val flows: Iterable<Flow<T>>,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = Channel.BUFFERED,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {

    override suspend fun collectTo(scope: ProducerScope<T>) {
        val sendingCollector = SendingCollector(scope)

        for (flow in flows) {
            // collectTo returns as soon as the children are launched. The produce coroutine, and
            // with it the channel, completes only after every child has finished.
            scope.launch {
                flow.collect(sendingCollector)
            }
        }
    }

    override fun create(
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: BufferOverflow
    ) = ConcurrentFlowMerge(flows, context, capacity, onBufferOverflow)

    override fun produceImpl(scope: CoroutineScope): ReceiveChannel<T> =
        scope.produce(context, capacity, block = collectToFun)
}
