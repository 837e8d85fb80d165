// Both product trees were unpacked from the artifactItem, and check-folder compared them.
def target = new File(basedir, 'target')
def properties = 'META-INF/maven/org.twdata.maven/mojo-executor/pom.properties'
assert new File(target, "old/$properties").text.contains('version=2.3.3')
assert new File(target, "new/$properties").text.contains('version=2.4.0')
def log = new File(target, 'upgrade-check/check-folder.log').text
assert log.contains("Changed files between versions: ")
assert log.contains("-> /$properties")
