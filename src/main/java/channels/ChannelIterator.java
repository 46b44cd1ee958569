package channels;

import coroutinecore.Continuation;

public interface ChannelIterator<E> {
   Object hasNext(Continuation<? super Boolean> continuation);

   E next();
}
