/*
 * Local HDFS for the Hadoop File System connector: starts Hadoop's MiniDFSCluster (one NameNode, one DataNode, from
 * Maven Central's hadoop-client-minicluster, a test-scope dependency) on 127.0.0.1 with its data in a temporary
 * directory, prints the NameNode's WebHDFS port and runs until killed. Not project code.
 * Start from the repository root after the build:
 *   mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test.cp
 *   java -cp "$(cat target/test.cp)" stubs/MiniHdfs.java 2>target/minihdfs.log &
 */
import java.io.File;
import java.nio.file.Files;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileUtil;
import org.apache.hadoop.hdfs.MiniDFSCluster;

public class MiniHdfs {
    public static void main(String[] args) throws Exception {
        File dir = Files.createTempDirectory("minihdfs").toFile();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> FileUtil.fullyDelete(dir)));
        MiniDFSCluster cluster = new MiniDFSCluster.Builder(new Configuration(), dir).build();
        System.out.println("WebHDFS port: " + cluster.getNameNode().getHttpAddress().getPort());
        Thread.currentThread().join();
    }
}
