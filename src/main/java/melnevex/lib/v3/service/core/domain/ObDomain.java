/*
 * Template base in which the public takeSnapShot simply returns what the subclass's
 * takeSnapshotCore builds.
 */
package melnevex.lib.v3.service.core.domain;

public abstract class ObDomain<T> {

	protected abstract ObDomainSnapshot<T> takeSnapshotCore();
	
	public ObDomainSnapshot<T> takeSnapShot() {
		return takeSnapshotCore();
	}
}
